/*
 * Runs a 60-second rest countdown between two exercises of a routine. It shows the next exercise's
 * name and GIF, draws a progress bar and a seconds counter, and moves on to the next workout
 * screen when time runs out. Pause, continue, back, forward, info, share and close all steer the
 * countdown through two shared flags, isPaused and isCanceled. A running timer checks the flags on
 * every 100 ms tick, and timeRemaining keeps the last ticked value so that continue can build a
 * fresh timer from it. Subscription flags stored in a private preferences file decide whether the
 * banner and interstitial ads appear. Voice and whistle cues follow the default shared
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exit path stops the countdown by setting flags and then leaves. Finishing the countdown or
 * skipping forward leads to MainActivity10. Going back leads to MainActivity9. Leaving the routine
 * leads to Clase10ActivityEntreno8.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * This names the private preferences file, mode 0, that holds the subscription flags. Voice
     * and whistle settings are read from a different store, the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A new SharedPreferences handle is fetched on each call from the application context, so no
     * reference is cached in the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An item with no stored value counts as not subscribed, because the default is false.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the value is on disk when this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(itemID, isPurchased).commit();
    }

    /**
     * This id is added as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    // FULL SCREEN ADS
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The progress formula divides by duration times 10, which maps
     * the full length onto progress 100.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Both flags are read by onTick in each timer. Setting either one makes the running timer
     * cancel itself on its next tick.
     */
    private boolean isPaused = false;//boolean tracking if timer is paused
    private boolean isCanceled = false;//flag check if timer is canceled to stop counter
    /**
     * Last millisUntilFinished seen by a tick. Continue restarts from this value, so any time that
     * passed after the last tick is not counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart reads it to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken only when going back to MainActivity9. ejercicioName is the
        // title here and is spoken when moving on to MainActivity10.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        // This string is passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "kP3lsV51r_w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is loaded once here. Pause, info, close and back only stop its animation, and
        // continue or onStart start it again.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the routine's progress icon with colorRojo; the ejer10 view id marks this step.
        ImageView ejerSelector = (ImageView) findViewById(R.id.ejer10);
        ejerSelector.setImageResource(R.drawable.ic_ejercicios);
        ejerSelector.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These final local copies are what the info listener captures and puts into the intent
        // extras.
        final String mEjercicioName = ejercicioName;
        final String mEjercicioDesc = ejercicioDesc;
        final String mEjercicioGif = ejercicioGif;
        final String mEjercicioVideo = ejercicioVideo;

        // Opening the exercise detail also pauses the countdown. Coming back from it does not
        // resume on its own through this listener, but onStop and onStart may resume it (see
        // onStart).
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", mEjercicioName);
                intent.putExtra("desc", mEjercicioDesc);
                intent.putExtra("gif", mEjercicioGif);
                intent.putExtra("video", mEjercicioVideo);
                startActivity(intent);
            }
        });

// USER PURCHASED ITEMS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true. In every other case it is
        // loaded by setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner(); //If the user not purchased then ads will be displayed
        }





        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        // Initialize variales
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 60 seconds, mills becomes 60000, so the first timer runs for 60000 ms and ticks
        // every 100 ms.
        String seconds = "60";
        this.duration = Integer.parseInt(seconds);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so it is drawn mirrored and shrinks from the opposite
        // side as progress falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created once and shared by every voice cue in this activity. Each
        // cue goes through initQueue.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        final long mills = duration * 1000L;

        // INFO_os
        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog opens on top of this screen with the countdown paused and the GIF
        // stopped. Closing the dialog leaves both stopped.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(Pause_10.this);
            }
        });

        // Create timer instance
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling only sets flags, and the timer cancels itself on its next
                // tick, within 100 ms.
                if (!isPaused && !isCanceled) { //if the timer is not yet canceled OR paused
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: with duration 60 the divisor is 600. At 60000 ms the
                    // progress is 100, at 30000 ms it is 50, and at 599 ms it is 0. The seconds
                    // text uses integer division, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while the timer is running, so a paused or canceled timer never
                    // overwrites the resume point.
                    timeRemaining = millisUntilFinished; //hold remaining time, it will be the current time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the user has never set them. The voice cue
                // announces the exercise that comes next.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity together with the activities below it in the
                // task. MainActivity10 therefore starts without the routine's earlier screens
                // behind it.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();  // call finishAffinity.
            }
        }; countDownTimer.start();  // start timer

                //DialogCerrarRutina
                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                // This opens the leave-routine dialog and pauses. Choosing continue in that dialog
                // leaves the countdown paused.
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_10.this); //to handle dialog close button click
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


                ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
                // Sharing pauses the countdown and the GIF before the system chooser opens. The
                // app's store page is sent as plain text.
                buttonShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });


                //ContinuarEntrenamiento
                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                // Continue clears both flags, cancels any current timer and starts a new one from
                // timeRemaining. Pressing it while the countdown is already running restarts it
                // from the last ticked value. onStart also triggers this handler through
                // performClick, which includes the voice cue.
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(speech);
                        }
                        gifImageView.startAnimation();
                        isPaused=false;//for pause timer
                        isCanceled = false;//for cancel timer
                        long time = timeRemaining;//means it will be the remaining time i.e,current time
                        // The old timer is canceled first, so two timers never tick at once and
                        // write the same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(time, 100)
                        {
                            @Override
                            public void onTick(long milisUntilFinished)
                            {
                                if (isPaused || isCanceled)
                                {
                                    //if pause btn clicked or timer canceled ; just cancel the timer
                                    cancel();
                                }
                                else
                                {
                                    textView.setText(String.valueOf(milisUntilFinished / 1000));
                                    // This uses the same progress formula as the first timer. It
                                    // still divides by the full duration, so the bar continues
                                    // from where it stopped rather than refilling.
                                    int progress = (int) (milisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = milisUntilFinished;
                                }
                            }
                            // onFinish has the same completion path as the first timer: cues, an
                            // empty bar, then MainActivity10 with the task cleared below it.
                            @Override
                            public void onFinish()
                            {

                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String speech = ejercicioName;
                                    ttsManager.initQueue(speech);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();  // call finishAffinity.
                            }
                        }.start(); // need to start timer here
                    }
                });


                //Pausar
                ImageView pausar = (ImageView) findViewById(R.id.pausa);
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the resume point.
                pausar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused=true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(speech);
                        }
                    }
                });


                //Regresar
                ImageView regresar = (ImageView) findViewById(R.id.left);
                // Back sets both flags so the timer stops ticking. It then opens MainActivity9
                // with no transition animation and finishes only this activity.
                regresar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused=true;
                        isCanceled = true;//stop timer
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicio0Name;
                            ttsManager.initQueue(speech);
                        }
                        Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


                //Adelantar
                ImageView adelantar = (ImageView) findViewById(R.id.right);
                // Forward skips the rest of the countdown. It opens MainActivity10 directly,
                // speaking the next exercise's name if voice is on.
                adelantar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused=true;
                        isCanceled = true;//stop timer
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });
        // INTERSTITIAL ADMOB
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another one is requested, so a loaded ad is ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // The first interstitial is requested at the end of onCreate, after the ad unit id and the
        // listener are set.
        requestNewInterstitial();
    }//onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF always restarts here, even if the user had paused before leaving the screen.
        gifImageView.startAnimation();
        // The countdown resumes only if onStop interrupted a running timer. A countdown the user
        // paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity marks itself for auto-resume only when the timer was actually running.
        // Setting isPaused here also keeps the canceled timer's remaining ticks from updating the
        // views.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the leave-routine confirmation and pauses the
        // countdown.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Each request is built fresh and includes the test device id.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * This is called only when the monthly subscription flag is false. Both listener callbacks are
     * empty, so the banner's load and close events change nothing here.
     */
    private void setUpBottomBanner() {
        // Initialize ad request.
        AdRequest adRequest=new AdRequest.Builder()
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
    }// setUpBottomBanner

    // DialogCerrarRutina
    private class DialogCerrarRutina  {
        /**
         * An inner class, so its buttons can reach the activity's flags, intents, ads and finish
         * directly.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog. findViewById(R.id.buttonSalir);
            Button buttonConinuar = (Button) dialog. findViewById(R.id.buttonContinuar);

            buttonDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving starts Clase10ActivityEntreno8 before this activity finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //for start new activity
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set together with finish, so nothing further happens to the
                    // countdown as this activity ends.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();


                }
            });
            // This only dismisses the dialog. The caller has already set isPaused, so the
            // countdown stays paused until continue is pressed.
            buttonConinuar.setOnClickListener(new View.OnClickListener() {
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
        // The banner gets the activity's resume, pause and destroy events. The null check covers
        // the case where the view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused whenever the activity pauses, which happens before onStop stops the
        // countdown and GIF.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is released when the activity is destroyed, after the parent's own cleanup.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
