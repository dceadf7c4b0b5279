/*
 * Runs a timed rest countdown before a workout exercise, showing the exercise title and its
 * looping GIF while a progress bar and a seconds counter run down. Only one countdown timer is
 * meant to run at a time, and it writes the remaining milliseconds into a shared field. Pause,
 * info, share and close only set a flag, so the running timer cancels itself on its next tick, and
 * Continue builds a fresh timer from the saved remainder. onStop and onStart use the same flags to
 * suspend and resume a running countdown. When the countdown ends, it whistles and speaks the
 * exercise name if those are enabled, then opens MainActivity4 and finishes the affinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Prepared in onCreate and requested again after each close, so the exit dialog can show an
     * already loaded ad.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * Default preferences that hold the whistle ("pito") and voice ("voz") switches, both read
     * with true as the default.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar value in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is spoken when going back with the left button; ejercicioName is spoken when
     * the countdown ends or on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * A separate private file that holds subscription flags keyed by product id, apart from the
     * default preferences above.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;

    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left; timeRemaining is the last tick's millisecond value, which Continue
     * restarts from.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes that countdown
     * but not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The same texts and asset names are passed to the detail screen and queued for speech
        // later.
        ejercicio0Name = getResources().getString(R.string.man_m9_12);
        ejercicioName = getResources().getString(R.string.man_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_1);
        ejercicioGif = "man_m9_1.gif";
        ejercicioVideo = "RhfZDHOKgzE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into a byte array; if the asset can't be opened, the
        // IOException is ignored and no animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);

        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgView = findViewById(R.id.image);

        imgView.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout mInfo = findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Setting isPaused stops the countdown within one tick, and it stays stopped after
                // returning from the detail screen, because onStop then finds isPaused already set
                // and leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent detalles = new Intent(Pause_4.this, DetailActCls.class);
                detalles.putExtra("titulo",title);
                detalles.putExtra("desc",desc);
                detalles.putExtra("gif",gif);
                detalles.putExtra("video",video);
                startActivity(detalles);
            }
        });

        // Setup bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // if ads removed, hide ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true; the biyearly and yearly checks below set
            // the same GONE state, so hiding depends on the monthly flag alone, and any other case
            // loads the banner.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // setup Banner Ad
            setUpBottomBanner();
        }

        /** Timer implementation  **/

        TextView mPause = (TextView) findViewById(R.id.textPausa);
        mPause.setText(R.string.preparate);

        // Get Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // 70 seconds, so milisInFuture below becomes 70000 ms.
        duration = Integer.parseInt("70");
        progressBar =findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The speech engine is started here so that later buttons and onFinish can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        long milisInFuture = 1000 * duration;

        // Click Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused=true;

                new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // Counts down from 70000 ms with a 100 ms step.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {

            public void onTick(long milisTick) {

                // When paused or canceled, the timer cancels itself on this tick instead of
                // updating the UI, which leaves timeRemaining at the previous tick's value.
                if(!isPaused && !isCanceled) {

                    // mostrar cronometro
                    textView.setText(String.valueOf(milisTick / 1000));

                    // Progress is milliseconds divided by duration*10: with duration 70, 70000 ms
                    // gives 100 and 35000 ms gives 50, so the value falls linearly to 0; the
                    // seconds text truncates, so 4900 ms shows "4".
                    int subtract = (int) (milisTick / (duration * 10));

                    progressBar.setProgress(subtract);

                    // Kept so that Continue can restart from this point.
                    timeRemaining = milisTick;

                }else{
                    cancel();
                }


            }

            public void onFinish() {


                //sonido pitido
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //sonido voz
                if(sharedPref.getBoolean("voz", true))
                {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // The bar is cleared before leaving, whatever the last tick set.
                progressBar.setProgress(0);

                Intent x = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(x);
                overridePendingTransition(0,0);

                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so Back from MainActivity4 does not come back to this pause
                // screen.
                finishAffinity();

            }
        }.start();

        // Close routine
        ImageView closeactivity = findViewById(R.id.buttonClose);
        closeactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor, and the reference is not used
                // again; pausing here keeps the countdown stopped if the dialog is dismissed,
                // until Continue is pressed.
                DialogCerrarRutina mcerrarrutina;

                mcerrarrutina = new DialogCerrarRutina(Pause_4.this);



                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a plain-text link through the system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        // Continue
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                //sonido voz
                if(sharedPref.getBoolean("voz", true))
                {

                    // Spoken before resuming; onStart also reaches this through performClick, so
                    // an automatic resume speaks it too.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused=false;
                isCanceled=false;


                // The paused timer is cancelled first, and the countdown goes on in a new timer
                // built from the saved remaining time.
                long milisInFuture = timeRemaining;

                // This also runs when the countdown was never paused, and then it restarts from
                // the last saved tick, so the countdown is not left running on two timers.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; duration is still 70, so the
                // scale matches: resuming near 35000 ms gives a progress of 50.
                countDownTimer = new CountDownTimer(milisInFuture, 100) {

                    public void onTick(long milisTick) {

                        if(!isPaused && !isCanceled) {

                            // mostrar cronometro
                            textView.setText(String.valueOf(milisTick / 1000));

                            int subtract = (int) (milisTick / (duration * 10));

                            progressBar.setProgress(subtract);

                            timeRemaining=milisTick;

                        }else{

                            cancel();

                        }


                    }

                    public void onFinish() {


                        //sonido voz
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }


                        // The bar is cleared before moving on to the exercise screen.
                        progressBar.setProgress(0);

                        Intent x = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(x);
                        overridePendingTransition(0,0);

                        // As in the first timer, this and the activities beneath it with the same
                        // affinity close.
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausar
        ImageView buttonP = findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // timeRemaining keeps its value; the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused=true;

                //sonido voz
                if(sharedPref.getBoolean("voz", true))
                {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Back to ejercicios
        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set, so the timer cancels itself and onStop does not arm an
                // automatic resume.
                isPaused=true;
                isCanceled=true;

                //sonido voz
                if(sharedPref.getBoolean("voz", true))
                {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent x = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(x);
                overridePendingTransition(0,0);

                // Unlike the end of the countdown, only this activity is finished, so the
                // activities below it stay on the back stack.
                finish();




            }
        });

        // Next To ejercicios
        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flag handling as the left button, so no timer keeps running after leaving.
                isPaused=true;
                isCanceled=true;

                //sonido voz
                if(sharedPref.getBoolean("voz", true))
                {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent x = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(x);
                overridePendingTransition(0,0);

                // Only this activity is finished, as with the left button.
                finish();




            }
        });


        /** Admob interstitial */

        // Prepare the Interstitial Ad Before Hand
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once an interstitial closes, another is requested, so the next show has one ready.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first load, started while the countdown runs.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again. A countdown paused by
        // onStop resumes too; one the user paused stays paused until Continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the Continue handler reuses its single restart path, including the
            // voice prompt and the cancelling of any old timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a countdown the user paused or canceled is left
        // as it is. The timer is cancelled at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never leaves directly: it shows the close dialog and pauses,
     * like the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina mcerrarrutina;
        mcerrarrutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    // *** Interstitial admob
    private void requestNewInterstitial() {
        // Built with the test device registered on each request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // *** BANNERS ***
    private void setUpBottomBanner() {
        // The banner uses the same test-device request; its listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check guards against a banner
        // that was never found.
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

    /**
     * Builds and shows the close-routine dialog in its constructor; its buttons act on the
     * enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, Back or a tap outside dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses; the countdown stays paused until Continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exit opens Clase13ActivityEntreno6 and then finishes this screen below.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                    // As with the banner, only the monthly flag decides; when it is false, the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any timer still running, so it does not fire
                    // onFinish after this screen has closed.
                    isCanceled=true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog; the countdown resumes only when the Continue
            // button is pressed.
            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });



            dialog.show();

        }

    }
}
