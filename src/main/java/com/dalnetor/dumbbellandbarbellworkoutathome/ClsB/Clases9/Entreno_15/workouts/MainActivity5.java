/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a GIF read from
 * assets, and a 35-second countdown with a progress bar and a seconds label, and it speaks cues
 * through text-to-speech and plays a whistle when the default preferences allow it. Two shared
 * flags, isPaused and isCanceled, control the CountDownTimer: each tick checks them, and the timer
 * cancels itself once either is set. timeRemaining keeps the last ticked value so the continue
 * button can build a new timer from it. When the countdown ends, or the user skips forward or
 * back, the screen opens a pause screen and finishes itself. Banner and interstitial ads appear
 * only when none of three subscription flags in a private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioNext is the name spoken when moving on, by the forward button
     * and by onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioNext,ejercicioVideo ;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed as a test device to both the banner and the interstitial ad requests.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) toggles; each is read
     * with a default of true, so both are on until stored as false.
     */
    private SharedPreferences sharedPref;

    /**
     * Private file holding the subscription flags, separate from the default preferences read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Public method to read value from Preferences
     */

    public boolean getSubscribeItemValueFromPref(String subsItemId){
        // A missing key reads as false, so a user with no stored flag counts as unsubscribed.
        return  getPreferenceObject().getBoolean(subsItemId,false);
    }
    /**
     * Public method to Save value to Preferences
     */
    public void saveSubscribeItemValueToPref(String subsItemId,boolean val){
        // commit writes synchronously before returning, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(subsItemId,val).commit();
    }

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; using the application context opens the same named file
        // from any screen.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return  pref.edit();
    }

    /**
     * TextToSpeech Manager Class
     */
    private TTSManager ttsManager = null;

    /**
     * GifImageView to show
     */
    private GifImageView gifImageView;

    /**
     * Progress Bar
     */
    private ProgressBar progressBar;
    /**
     * TextView for timer
     */
    private TextView textView;
    /**
     * Duration you want to set (in seconds)
     */
    private int duration;
    /**
     * Flags
     */
    private boolean isPaused = false;
    /**
     * isPaused marks a temporary stop, while isCanceled marks leaving the screen; onTick and
     * onStop test both, so either one stops the timer.
     */
    private boolean isCanceled = false;
    /**
     * Store the time
     */
    private long timeRemaining = 0;
    /**
     * Current timer; the continue button cancels the old one before replacing it, so two timers
     * never update the views at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, and cleared by onStart when it
     * resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Bottom Banner
     */
    private AdView mBottomBanner;

    /**
     * OnCreate Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        ejercicioNext = getResources().getString(R.string.barra_m1_7);

        /**IMAGEN*/
        final ImageView img=(ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        /**TITULO*/
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(String.valueOf(ejercicioName));

        /**GIF*/
        gifImageView =(GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view is fed bytes; if the asset is
        // missing, the view stays blank and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Local copies of the exercise details, captured by the info listener below.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        /**HERRAMIENTA*/
        final ImageView ejer1=(ImageView)findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout indo=(LinearLayout)findViewById(R.id.info);
        indo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer cancels itself on its next tick; because isPaused is already true,
                // onStop will not set resumeOnStart, so on return the user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds for this exercise; it sets the first timer length (35 * 1000 = 35000 ms) and is
        // also the progress divisor in onTick.
        duration = Integer.parseInt("35");

        final ImageView infoH=(ImageView)findViewById(R.id.buttonInfoClases);
        infoH.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity5.this);
            }
        });

        /**PUBLICIDAD*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscriptions hides the banner without loading it; only
        // unsubscribed users reach setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        /**CONTINUAR */
        final ImageView img2=(ImageView)findViewById(R.id.continuar);
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /**GIF*/
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                /**PROGRESS BAR*/
                long timerST = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerST, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that finds either flag set stops this timer instead of updating,
                        // so a pause takes effect within one 100 ms tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining ms to a 0–100 scale: the divisor is 35 * 10 =
                            // 350, so 35000 ms gives 100, 17500 ms gives 50, and 400 ms gives 1
                            // (integer division truncates).
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so after a pause it holds the last value
                            // shown.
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
                /**VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = String.valueOf(getResources().getString(R.string.sn_weiter));
                    // ttsManager is created later in onCreate, but click listeners only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        /**PAUSAR */
        final ImageView img3=(ImageView)findViewById(R.id.pausa);
        img3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                /**VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }
                // The running timer sees this flag on its next tick and cancels itself, leaving
                // timeRemaining at the paused value.
                isPaused = true;
            }
        });

        /**RETROCEDER */
        final ImageView img1=(ImageView)findViewById(R.id.left);
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume, since the
                // screen is about to finish.
                isPaused = true;
                isCanceled=true;
                /**VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = String.valueOf(getResources().getString(R.string.pausa));
                    String name = String.valueOf(ejercicioName);
                    ttsManager.initQueue(texto + name);
                }
                // Goes back to the previous pause screen; finish drops this screen from the back
                // stack, and the zero transitions swap screens without animation.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**AVANZAR */
        final ImageView img4=(ImageView)findViewById(R.id.right);
        img4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                /**VOZ*/
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = String.valueOf(getResources().getString(R.string.pausa));
                    String name = String.valueOf(ejercicioNext);
                    ttsManager.initQueue(texto + name);
                }
                // Same target as a countdown that runs out in onCountdownFinish.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /**CERRAR RUTINA*/
        final ImageView cerrar=(ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens while the timer is paused; none of its buttons restarts it, so
                // only the on-screen continue button resumes.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**COMPARTIR*/
        final ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text share through the system chooser; the timer is paused first
                // because another app takes the foreground.
                final Intent _Intent = new Intent(android.content.Intent.ACTION_SEND);
                _Intent.setType("text/plain");
                _Intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(_Intent, "Share with"));
            }
        });

        /**PROGRESS BAR */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains from the opposite end of the layout.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /**INICIALIZACION TO VOICE*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /**PROGRESS BAR */
        long timer = duration * (long) 1000;
        // The first timer starts as soon as the screen is created and ticks every 100 ms.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close so the next exit through the close dialog has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // The animation restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue press rebuilds the timer from timeRemaining and speaks the
            // continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected  void onStop(){
        super.onStop();
        // Only a running timer is stopped and marked for resume; a screen already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}

    /**
     * OnBackPressed
     */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the same way as the
        // close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * On Countdown Finish
     */
    private void onCountdownFinish() {
        // The last tick can leave a value above zero (400 ms shows 1), so the bar is cleared
        // explicitly.
        progressBar.setProgress(0);
        /**PITO*/
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        /**VOZ*/
        if (sharedPref.getBoolean("voz", true)) {
            String text = String.valueOf(getResources().getString(R.string.pausa));
            String name = String.valueOf(ejercicioNext);
            ttsManager.initQueue(text + name);
        }
        // Moves to the next pause screen and finishes, so back from there does not return to this
        // finished countdown.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    /**DIALOGO CERRAR RUTINA***/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only construct it; Exit
         * ends the routine, while Close and Continue just dismiss it.
         */
        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);

            /**TITULO*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it like Close does, with the
            // timer still paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview, then shows the interstitial only for
                    // unsubscribed users; isCanceled keeps onStop from scheduling a resume before
                    // finish.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses; the timer remains paused until the on-screen continue
            // button is pressed.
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
     * Called only from onCreate for unsubscribed users; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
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
        // Forwards lifecycle events to the banner; the null check guards the calls in case the
        // banner view was not found.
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
    private void requestNewInterstitial() {
        // Built with the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
