/*
 * Runs a 60-second rest countdown between exercises in one workout flow, showing the next
 * exercise's title and animated GIF and opening MainActivity10 when the countdown ends. A
 * CountDownTimer drives the text and progress bar, and every button shares two flags, isPaused and
 * isCanceled, which make the running timer cancel itself on its next tick. The continuar button
 * and onStart resume by building a new timer from timeRemaining, while onStop pauses and sets
 * resumeOnStart so that onStart can resume. The previous and next arrows, the close dialog and the
 * finished countdown each leave this screen through a different activity. Banner and interstitial
 * ads load only when the monthlyId subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity  {

    /**
     * Created and initialised in onCreate and then shared by the timers and buttons that queue
     * spoken text.
     */
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * ejercicioName is both the on-screen title and the text spoken when the timer ends or the
     * right arrow is pressed, while ejercicio0Name is spoken by the left arrow.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    private SharedPreferences sharedPref;


    // AdMob
    private AdView mBottomBanner;
    /**
     * Loaded again after each close by its AdListener, so a loaded ad is ready for the next exit
     * through the close dialog.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Passed as a test device to every AdRequest built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Subs

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is the private mode, so the subscription flags live in an app-private file kept apart
     * from the default preferences used for the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so with no stored value the user counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously before returning, so a read made straight after sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Set by every handler that stops the countdown. The running timer checks it on each tick and
     * cancels itself, so the flag alone is enough to pause it.
     */
    private boolean isPaused=false;
    /**
     * Set only by the exit paths (the arrows and salir), which marks the countdown as abandoned
     * rather than paused, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continuar handler uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically only after a
     * stop caused by leaving the app, not after a user pause.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait, so a rotation never recreates the activity and the
        // timer state is kept.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.barra_m3_1);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";


        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //OBJETOS

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets as raw bytes. If the file cannot be opened, the IOException
        // is swallowed and the view stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {


        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        // Final local copies are what the anonymous click listener below captures and sends as
        // extras to DetailActCls.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout infoLinerar = (LinearLayout) findViewById(R.id.info);

        infoLinerar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen stops the GIF and pauses the timer. On return, onStart
                // restarts the GIF, but the timer stays paused until continuar is pressed, because
                // resumeOnStart is false after a user pause.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent myIntent = new Intent(Pause_10.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc2);
                myIntent.putExtra("gif", gif2);
                myIntent.putExtra("video", video2);
                startActivity(myIntent);

            }
        });


        // ADS

        //AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides whether the banner loads. When it is true the banner is
        // hidden whatever biyearlyId and yearlyId hold, and when it is false setUpBottomBanner
        // requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed.

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }


        } else {
            // not Subscribe
            setUpBottomBanner();

        }


                //COUNTDOWN



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // A duration of 60 seconds gives milliInFuture = 60 * 1000 = 60000 ms for the
                // first timer, and the same value is the divisor base for the progress formula.
                this.duration = Integer.parseInt("60");

                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setRotation(180);

                textView = (TextView) findViewById(R.id.timer);

                ttsManager = new TTSManager();
                ttsManager.init(this);

                long milliInFuture = duration * 1000;

                //INFO WEIDER
                ImageView Buttoninfoweider = (ImageView) findViewById(R.id.buttonInfoClases);
                Buttoninfoweider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused=true;
                        DialogInfoWeider addPhoto = new DialogInfoWeider(Pause_10.this);
                    }
                });


                // Create countdown with milliseconds to countdown and interval in milliseconds
                countDownTimer = new CountDownTimer(milliInFuture, 100) {

                    // Each tick either updates the display and records timeRemaining, or it
                    // cancels this timer when a pause or exit flag is set.
                    @Override
                    public void onTick(long l) {
                        // Any handler that sets isPaused or isCanceled makes the next tick, at
                        // most 100 ms later, cancel it. timeRemaining keeps the last value shown.
                        if(!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down, so 59999 ms
                            // displays as 59.
                            textView.setText(String.valueOf(l / 1000));

                            // Progress is milliseconds left divided by duration * 10 = 600. For
                            // example, 60000 gives 100, 30000 gives 50 and 599 gives 0, so the bar
                            // runs from 100 down to 0.
                            int progress = (int) ((l / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = l;
                        }else{
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {

                        // The "pito" and "voz" preferences both default to true, so the whistle
                        // and the spoken exercise name play unless they have been switched off.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {

                            String text = ejercicioName;

                            ttsManager.initQueue(text);

                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so MainActivity10 is left as the only screen of the workout.
                        finishAffinity();
                    }
                }.start();



                //CERRAR RUTINA
                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Constructing DialogCerrarRutina shows the dialog at once, so the
                        // reference is not kept. The timer is paused while the dialog is open.
                        DialogCerrarRutina addPhoto = new DialogCerrarRutina(Pause_10.this);
                        gifImageView.stopAnimation();
                        isPaused=true;
                    }
                });


                //SHARE BUTTON
                ImageView share = (ImageView) findViewById(R.id.buttonShare);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        isPaused=true;
                        // Sharing pauses the countdown first, so the timer does not run out while
                        // the chooser is open.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Body);
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });


                //FAB CONTINUAR
                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Shared by the user and by onStart through performClick, so an automatic
                        // resume also speaks the sn_weiter string when "voz" is on.
                        if (sharedPref.getBoolean("voz", true)) {

                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled=false;

                        // Each press starts a fresh timer from the last remaining value. The old
                        // timer is canceled first.
                        long milliInFuture = timeRemaining;
                        // Create countdown with milliseconds to countdown and interval in milliseconds
                        if (countDownTimer != null) {
                            // Canceling the previous timer first keeps a single timer writing to
                            // textView and timeRemaining. Without it, a timer that had not yet
                            // ticked after a pause would keep running beside the new one.
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer. The progress formula
                        // still divides by the full duration, so resuming at 30000 ms shows 50,
                        // not 100.
                        countDownTimer = new CountDownTimer(milliInFuture, 100) {

                            @Override
                            public void onTick(long l) {

                                if(!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(l / 1000));

                                    int progress = (int) ((l / (duration * 10)));
                                    progressBar.setProgress(progress);

                                    timeRemaining = l;
                                }else{
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {

                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String texto = ejercicioName;
                                    ttsManager.initQueue(texto);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();

                    }
                });


                //PAUSA BUTTON
                ImageView pausa = (ImageView) findViewById(R.id.pausa);
                // Pausing only sets the flag. The timer stops on its own next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                pausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused=true;
                        if (sharedPref.getBoolean("voz", true)) {

                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);

                        }
                    }
                });


                //PREVIOS CANCEL FREEZE
                ImageView left = (ImageView) findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting both flags stops the timer and also keeps onStop from setting
                        // resumeOnStart while this activity is being finished.
                        isPaused=true;
                        isCanceled=true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        // The left arrow goes back to MainActivity9 and speaks ejercicio0Name.
                        // Unlike the finished countdown, it uses finish(), so only this activity
                        // is removed from the task.
                        Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();



                    }
                });



                //NEXT CANCEL FREEZE
                ImageView right = (ImageView) findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping the rest goes straight to MainActivity10, the same target as a
                        // finished countdown, but keeps the activities below this one.
                        isPaused=true;
                        isCanceled=true;

                        if (sharedPref.getBoolean("voz", true)) {

                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                            Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();


                    }
                });



                // Set the ad unit ID for the InterstitialAd
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                // The interstitial is built and loaded even for subscribers, but it is shown only
                // from the salir button when monthlyId is false.
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

                // Set a listener to catch when the interstitial ad is closed.
                // When that happens, request a new interstitial.

                mInterstitialAd.isLoaded();
                // Reloading in onAdClosed means that, once shown, an ad is requested again right
                // away.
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
        // The GIF restarts on every start, including the first one after onCreate, whatever the
        // pause state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continuar handler, so the flags are cleared
            // and a fresh timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {


        super.onStop();
        // Only a timer that is actually running is paused and marked for resume. A screen already
        // paused by the user or canceled stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here rather than waiting for a tick, because ticks
            // may not be delivered while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //SI SALEN DE LA ACTIVITY

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses, so the user must
        // choose salir to exit.
        DialogCerrarRutina addPhoto = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Builds and shows the close-workout dialog from its constructor. Its three buttons either
     * dismiss it, keeping the countdown paused, or leave the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which has
            // the same effect as the cerrar button: the timer stays paused.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button salir = (Button) d.findViewById(R.id.buttonSalir);
            Button continuar = (Button) d.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();

                }
            });

            // Exiting opens Clase10ActivityEntreno4, shows the interstitial for users without the
            // monthlyId flag, and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));

                    // As with the banner, only monthlyId decides here. The nested checks for the
                    // other flags perform no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribed.

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }


                    } else {
                        // not Subscribe
                        mInterstitialAd.show();

                    }

                    // isCanceled is set before finish(), so the onStop that follows does not set
                    // resumeOnStart.
                    isCanceled=true;
                    d.dismiss();
                    finish();
                }
            });


            // Continuing from the dialog only dismisses it. isPaused stays true, so the countdown
            // resumes only when the on-screen continuar button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    d.dismiss();

                }
            });

            d.show();
        }

    }


    //CARGAR INTERSTITIAL
    private void requestNewInterstitial() {
        // Every interstitial request carries the DEVICE_ID test device, and loading starts as soon
        // as the request is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty, so a load or
        // close event has no effect here.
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



    //REANUDA EL AD
    @Override
    public void onResume() {
        // The banner is forwarded the resume, pause and destroy lifecycle events even when it is
        // hidden for subscribers.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //PAUSA EL AD
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    //CUANDO DESTRUYEN EL ADD BORRA TODO
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
