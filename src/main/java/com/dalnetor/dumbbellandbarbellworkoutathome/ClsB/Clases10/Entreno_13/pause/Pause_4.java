/*
 * Runs a fixed 10-second rest between two exercises of a superset routine. A countdown updates a
 * seconds label and a progress bar. When it ends, it plays a whistle and/or speaks the next
 * exercise name according to the "pito" and "voz" settings, then opens MainActivity4 and clears
 * this task. Every timer tick checks the shared flags isPaused and isCanceled: setting either one
 * makes the running timer cancel itself, and Continue starts a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to halt and restart a running countdown across visibility
 * changes. Ads depend on subscription flags stored in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {


    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Speaks the spoken cues (next exercise, previous exercise, pause, continue) when the "voz"
     * setting allows.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, Info, Share, Close and Back. Any tick that sees it true cancels its own timer,
     * so the countdown stops until Continue builds a new one.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit dialog, so a tick still pending cancels its
     * timer instead of updating views or firing onFinish later.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running; onStart then resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;



    /**
     * Mode 0 is MODE_PRIVATE, the same file and mode as getPreferenceEditObject.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    /**
     * Returns false for an item that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(item, false);
    }


    /**
     * commit() writes synchronously; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item , boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when the left arrow goes back. ejercicioName is the upcoming
        // exercise: it becomes the title, is spoken when the countdown ends, and is sent to the
        // detail screen.
        ejercicio0Name = this.getResources().getString(R.string.man_m2_2);
        ejercicioName = this.getResources().getString(R.string.barra_m2_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_8);
        ejercicioGif = "barra_m2_8.gif";
        ejercicioVideo ="4O2HCJJOR-8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading fails, the view is
            // simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        //abrir VIDEO DETALLES
        final String titulo2 = ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused while the detail screen is shown. Because isPaused is
                // already true, onStop will not set resumeOnStart, so the user must press Continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this,DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


       //SHOW ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly flags
        // are only read inside that branch, so with the monthly flag false the banner loads
        // whatever those two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. It sets the timer length and is the divisor used to scale the
        // progress bar.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 * 1000 = 10000 ms for the first countdown.
        final long MILLIS = duration * 1000;


        //INFORMACION CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown while the superset info dialog is up; it stays paused until
                // Continue is pressed.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_4.this);
            }
        });

         // Ticks every 100 ms so the bar moves smoothly while the label shows whole seconds.
         countDownTimer = new CountDownTimer(MILLIS,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time in hundredths of the full rest. With duration 10 the divisor
                    // is 100, so 4550 ms gives 45, and 10000 ms gives 100.
                    int x = (int)(millisUntilFinished / ( (duration *10)));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself on its next tick, about 100
                    // ms later at most. timeRemaining keeps the last running value for Continue.
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both sound settings default to on when never saved.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);
                Intent intent= new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from MainActivity4 does not return to this pause.
                finishAffinity();

            }
        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The countdown is paused
                // meanwhile, and closing the dialog without exiting leaves it paused.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(
                        Intent.createChooser(
                                shareIntent,
                                "Share with"));
            }
        });




        // Resumes by cancelling the paused timer and starting a new one from timeRemaining.
        ImageView buttonContinue =findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                 // Cancels the old timer first; a paused timer may not have reached its
                 // self-cancelling tick yet, and two live timers would both fire onFinish.
                 // Pressing Continue while already running just restarts from timeRemaining.
                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long  millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not by timeRemaining, so the bar
                            // continues from where it stopped instead of refilling.
                            int x = (int)(millisUntilFinished / ( (duration *10)));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: open the next exercise and clear this
                        // task.
                        Intent intent= new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa =findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so a pending tick cancels the timer and onFinish cannot open
                // MainActivity4 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise; finish() instead of finishAffinity leaves
                // the rest of the back stack in place.
                Intent intent= new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the remaining rest and opens the next exercise at once.
                Intent intent= new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loads the interstitial up front so the exit dialog can show it. The listener loads a
        // replacement each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(
                new AdListener() {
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
        // Restarts the GIF every time the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which speaks the continue cue and starts a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; a countdown the user paused
        // stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a fresh request each time, since one loaded interstitial serves a single show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

   //SHOW ADS
    private void setUpBottomBanner() {
        // Called only when the monthly flag is false. The listener's callbacks are empty, so
        // loading has no side effects here.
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
        // Guards the banner lifecycle calls; the banner is forwarded pause, resume and destroy
        // even when hidden by subscription.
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


    //dialogo personalizado cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation in its constructor, so callers only construct it.
         * Exit opens the routine screen, shows the interstitial for users without the monthly
         * flag, and cancels the countdown; the other two buttons just dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without leaving the routine.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //salir de la rutina ejercicios
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen before finishing, so the user lands there rather
                    // than on whatever lies below.
                    Intent intent1 = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                    startActivity(intent1);

                    // The interstitial is shown only when the monthly flag is false; the true
                    // branch shows nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any pending tick from firing onFinish and opening MainActivity4 after
                    // exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until Continue is
                    // pressed on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
