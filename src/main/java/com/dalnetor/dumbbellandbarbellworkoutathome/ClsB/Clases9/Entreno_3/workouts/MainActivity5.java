/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF from assets,
 * counts down from 35 seconds, and then moves on to a rest screen. A pair of flags, isPaused and
 * isCanceled, is shared by every button, lifecycle callback and timer instance; a running timer
 * checks them on each tick and cancels itself. Pausing keeps the last remaining time in
 * timeRemaining, and the continue button starts a new timer from it. Stored subscription flags
 * decide whether banner and interstitial ads load. Spoken cues through TTSManager and a whistle
 * depend on the default preferences "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; rest screens Pause_5 and Pause_6 lie before and after it, and
 * the routine screen is reached through the exit dialog.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it sets both the timer length and the divisor for the progress
     * bar value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * While true, the next tick of whichever timer is running cancels that timer; timeRemaining
     * then keeps its last value for a later resume.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left on purpose; onStop checks it so a finished or abandoned exercise
     * is not resumed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /*Anuncios*/
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /*Anuncios*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*SUBS*/
    //reads subscription values from shared pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private preferences file, shared with other screens that read PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * An item that has never been stored reads as false, so the user counts as unsubscribed until
     * a true value is saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so a read straight after this sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    //ends here

    public static final String PREF_FILE = "MyPrfDB";//saves subscription details

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";
        ejercicioNext = getResources().getString(R.string.barra_m3_15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully into memory from assets; if the asset cannot be opened, the view
        // stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /*Mensua*/
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first; onStop then sees isPaused already set and leaves
        // resumeOnStart false, so the countdown stays paused on return until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        /*Mensua*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity5.this);
            }
        });

        /*Banner*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden, and the nested
        // checks set the same visibility again; when false the banner loads, whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // pro version so no ads
            mBottomBanner.setVisibility(View.GONE);
            // pro version so no ads
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // pro version so no ads
                mBottomBanner.setVisibility(View.GONE);
                // pro version so no ads
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // pro version so no ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /*Banner*/

        /*Continuar*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining and also serves as the resume path that onStart triggers with
        // performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Any old timer is cancelled first, so two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left onto 0 to 100 when duration is 35: 35000 / 350 = 100
                            // at the start, 17500 / 350 = 50 halfway, and it falls toward 0 at the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioPause = getResources().getString(R.string.sn_weiter);
                    String toSpeak = ejercicioPause;
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        /*Continuar*/

        /*Pausa*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the timer only at its next tick, at most 100 ms later; the tick that cancels it
        // does not update timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String toSpeak = pausa;
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });
        /*Pausa*/

        /*Pausa izquierda*/
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Goes back to the rest screen before this exercise. isCanceled is set first so the timer
        // stops itself on its next tick, and finish removes this screen from the back stack.
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String vozNext = ejercicioName;
                    String toSpeak = voz + vozNext;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*Pausa izquierda*/

        /*Pausa derecha*/
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips ahead to the rest screen after this exercise, the same target that
        // onCountdownFinish uses, and announces the next exercise name.
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String vozNext = ejercicioNext;
                    String toSpeak = voz + vozNext;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*Pausa derecha*/

        /*Cerrar*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown from its constructor; the timer is paused while it is open and does
        // not resume when the dialog is dismissed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*Cerrar*/

        /*Compartir*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares a fixed text through the system chooser; the countdown is paused first so it does
        // not run out while the user is away.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String ejercidioToTrain = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String ejercidioToShareBody = ejercidioToTrain;
                intent.putExtra(android.content.Intent.EXTRA_TEXT, ejercidioToShareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        /*Compartir*/

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager is set up before the first timer starts and before any click can reach the
        // voice branches.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Time is counted in milliseconds with a tick every 100 ms, so the seconds label shows
        // whole seconds rounded down, for example 34999 ms shows 34.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as in the continue handler; the two copies must be changed
                // together.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /*Anuncio intersticial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is used only by the exit dialog and is loaded here, so it may be ready
        // by the time the user leaves.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading again after each close keeps a fresh ad ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        /*Anuncio intersticial*/

    }

    /**
     * The GIF animation restarts on every start, even while the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one interruption causes only one resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is stopped here so it cannot run out, and open the next screen,
        // while the activity is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish once the full time has run out without a pause or
     * cancel.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String vozNext = ejercicioNext;
            String toSpeak = voz + vozNext;
            ttsManager.initQueue(toSpeak);
        }

        // A transition of 0 and 0 disables the animation, so the switch to the rest screen is
        // instant.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests are built with the test device id; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns from the ad.
            }
        });
    }

    /**
     * Passes the activity lifecycle to the banner so it can resume along with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Passes the pause on to the banner so it stops its work while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources; the null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*Mas ejercicios*/
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; the caller keeps no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            /*Alerta*/
            final Dialog dialog = new Dialog(context);
            // The title bar and the window background are removed so that only the custom layout
            // shows.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            /*Cerrar*/
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                // The close icon and the continue button only dismiss the dialog; the countdown
                // stays paused until the screen's continue button is tapped.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            /*Cerrar*/

            /*Volver atrás*/
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving starts the routine screen and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno3.class);
                    startActivity(intent);

                    // Only the monthly flag matters here: when it is true nothing is shown, and
                    // the nested checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // pro version so no ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // pro version so no ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // pro version so no ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting this makes the running countdown cancel itself on its next
                    // tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            /*Continuar*/
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Dismisses without resuming, so continue must be tapped on the main screen to
                // restart the timer.
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // setCancelable(true) lets Back or a tap outside dismiss the dialog, with the same
            // result as continue.
            dialog.show();
            /*Alerta*/
        }

    }
    /*Mas ejercicios*/

    private void requestNewInterstitial() {
        // Uses the same test device setting as the banner; the listener registered in onCreate
        // calls this again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
