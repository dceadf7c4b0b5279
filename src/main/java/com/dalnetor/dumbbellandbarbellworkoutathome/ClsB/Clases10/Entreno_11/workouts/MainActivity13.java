/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a text timer and a progress bar, and then opens
 * Pause_14. Pausing is cooperative: buttons, dialogs and onStop set isPaused or isCanceled, the
 * running timer cancels itself on its next tick, and timeRemaining keeps the last ticked value so
 * the start button can build a new timer from it. onStop and onStart use resumeOnStart to pause a
 * running countdown while the screen is hidden and restart it when it returns. Spoken prompts and
 * a whistle are gated by default shared preferences, and banner and interstitial ads are skipped
 * when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13  extends AppCompatActivity{
    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress value, since millis / (duration *
     * 10) maps the full time to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Either flag makes the active timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left, and onStop arms a resume only when neither flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the start button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown and cleared by onStart, which uses it
     * once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Holds the subscription booleans, separate from the default preferences that store the voz
     * and pito flags.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /* Subscribed product preference*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so the item counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and returns only once the value has been stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_20);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);
        ejercicioGif = "barra_m3_20.gif";
        ejercicioVideo = "1FDYUAsPMV8";
        // Spoken before moving on, both from the forward button and from onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.barra_m3_20);

        ImageView circuloEntrenoClase = findViewById(R.id.image);
        circuloEntrenoClase.setImageResource(R.drawable.clases_b_09);
        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*Info dialogo ventana*/
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*Imagenes a llamar*/
        ImageView circuloProgress = findViewById(R.id.ejer13);
        circuloProgress.setImageResource(R.drawable.ic_tool_8);

        /*Llamar a la informacion*/
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops on its next tick, and since isPaused
                // is already true when onStop runs, returning from the details screen leaves the
                // countdown paused.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so this exercise always lasts 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 dialog = new DialogInfoClase9Entreno7(MainActivity13.this);
            }
        });

        /*Publicidad Bottom*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the nested checks find, and when it is false the banner is loaded.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved remaining time. The earlier timer is cancelled
                // first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // With 17500 ms left the text shows 17500 / 1000 = 17 and the progress is
                        // 17500 / (35 * 10) = 50; a paused tick does not update timeRemaining, so
                        // the resume point is the last unpaused tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress2);

                            /* Save Remaining time*/
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voz preference defaults to true, so prompts are spoken until the user turns
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                // The voice prompt is queued before the flag is set; the timer keeps running until
                // its next tick sees the flag.
                isPaused = true;
            }
        });
        //ejercicio anterior
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ttsText2 = ejercicioName;
                    ttsManager.initQueue(ttsText + ttsText2);
                }
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                // Zero resource ids remove the transition animation between the two screens.
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        //ejercicio siguiente
        ImageView buttonForwar = findViewById(R.id.right);
        buttonForwar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ttsText2 = ejercicioNext;
                    ttsManager.initQueue(ttsText + ttsText2);
                }
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object is not used
                // afterwards.
                DialogCerrarRutina Dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first means the countdown does not keep running while the share chooser
                // is open.
                Intent Share = new Intent(Intent.ACTION_SEND);
                Share.setType("text/plain");
                Share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(Share, "Share with"));
            }
        });

        /*Proggress bar*/
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the shrinking bar mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, since onCountdownFinish and the button handlers
        // all speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /*Proggress bar*/
        int segundos;
        segundos = duration;
        // The product is computed in int before widening, which stays exact for any duration below
        // about 2,147,483 seconds; here 35 * 1000 = 35000 ms.
        long milliSecLong = segundos * 1000;

        // This first timer starts as soon as the screen is created and uses the same tick logic as
        // the one the start button builds.
        countDownTimer = new CountDownTimer(milliSecLong, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    /* Save Remaining time*/
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps one ready for the next show() in the
        // close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first ad is requested here, so one may already be loaded before the user leaves.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate, when resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the start button's listener, which rebuilds the timer from
            // timeRemaining and speaks the start prompt again.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled is left alone, so it stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on a later tick; timeRemaining keeps the value from
            // the last tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back action: the activity stays open and the timer is paused while
        // the close dialog asks whether to leave.
        DialogCerrarRutina Dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**Tell intent to open next activity below, set animation to zero and close activity*/
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may leave it slightly above zero.
        progressBar.setProgress(0);
        // The pito preference defaults to true, so the whistle plays unless the user disabled it.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsText = getResources().getString(R.string.pausa);
            String ttsText2 = ejercicioNext;
            ttsManager.initQueue(ttsText + ttsText2);
        }
        // The countdown always leads to Pause_14, the same screen the forward button opens.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }

    /*Publicidad Bottom Banner*/
    private void setUpBottomBanner() {
        // Only called when the monthly subscription flag is false.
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
        // The null check guards calls to the banner view from these lifecycle methods.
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

    //Load interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Used only for its constructor, which builds, wires and shows the close dialog in one step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; like the
            // close and continue buttons, this leaves isPaused true until the start button is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //if button is clicked, close the custom dialog
            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; the user resumes with the start
                    // button.
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the class screen and finishes this activity. isCanceled
                    // stops its timer so it cannot later move on to Pause_14.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno11.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
