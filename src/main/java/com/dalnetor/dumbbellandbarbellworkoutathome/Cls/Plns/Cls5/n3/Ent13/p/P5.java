/*
 * Runs one timed exercise screen of a workout. It shows the exercise's GIF and title and a
 * 40-second countdown, then opens the next exercise screen, M5, when the countdown ends. The
 * pause, resume, info, share, close and arrow controls all act through the shared isPaused and
 * isCanceled flags, which every timer tick reads. Once either flag is set, the running
 * CountDownTimer cancels itself and timeRemaining keeps the last value shown; resuming builds a
 * fresh timer from that value. Sound cues follow the "pito" and "voz" flags in the default
 * preferences, while the ad banner depends on subscription flags in the MyPrfDB file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity  {

    /**
     * Name of the preference file that holds the subscription booleans keyed by the SubsActivity
     * ids. It is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the AdRequest builder as a test device, so that device is served test ads.
     */
    public static final  String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Of these views, only ejer11 to ejer15 are looked up in onCreate, and each is hidden there.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in seconds. Resumed timers also divide by duration*10, so the
     * progress bar stays scaled to the full exercise and not to the time left.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every control that stops the countdown. onTick checks it and cancels the timer, so a
     * pause takes effect at most one 100 ms tick later.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen through an arrow or the close dialog. Like isPaused, it
     * stops the timer, and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart continues the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioName is the title shown here and is spoken when moving on to M5. ejercicio0Name is
     * spoken only when the left arrow goes back to M4.
     */
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo;

    /**** Get Preference object ****/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**** Get Preference object to edit the data in it ****/
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**** Retrieve the subscription item from the SharedPreferences object based on the string ID passed in ****/
    public boolean getSubscribeItemValueFromPref(String keyName) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so no subscription record means the ad
        // banner is loaded.
        return pref.getBoolean(keyName, false);
    }

    /**** Store the subscription item to the SharedPreferences object ****/
    public void saveSubscribeItemValueToPref(String keyName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the value on the calling thread before returning.
        editor.putBoolean(keyName, value).commit();
    }

    /**** Create the Activity and load its UI components ****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Fixing portrait stops rotation from recreating the activity, which would run onCreate
        // again and start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);{

            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening the info dialog pauses the countdown, and nothing in this listener
                    // restarts it; the user must tap the continue button.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    new DialogInfoClases5Nivel3Entreno13(P5.this);
                }
            });
        }

        {ejercicio0Name = getResources().getString(R.string.z59);
        // ejercicioGif names an asset file loaded below. ejercicioVideo is only forwarded to
        // DetailActCls together with the title and description.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";}

        ejer11 =(ImageView)findViewById(R.id.ejer11);{
            ejer11.setVisibility(View.GONE);
        }
        ejer12 =(ImageView)findViewById(R.id.ejer12);{
            ejer12.setVisibility(View.GONE);
        }
        ejer13 =(ImageView)findViewById(R.id.ejer13);{
            ejer13.setVisibility(View.GONE);
        }
        ejer14 =(ImageView)findViewById(R.id.ejer14);{
            ejer14.setVisibility(View.GONE);
        }
        ejer15 =(ImageView)findViewById(R.id.ejer15);{
            ejer15.setVisibility(View.GONE);
        }

        final TextView textTitulo = (TextView) findViewById(R.id.titulo);{
            String timerText = ejercicioName;
            textTitulo.setText(timerText);
        }

        {gifImageView = findViewById(R.id.gifImageView);
            try {
                // The whole GIF asset is read into memory. If the read fails, the view stays empty
                // and the countdown still runs.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }}
        final ImageView ejercicios = (ImageView) findViewById(R.id.ejer5);
        int id = R.drawable.ic_ejercicios;
        // SRC_IN recolors every opaque pixel of the ejer5 icon with colorRojo while keeping its
        // shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ejercicios.setImageResource(id);

        ImageView gif = (ImageView) findViewById(R.id.image);{
            int gifId = R.drawable.clases_05;
            gif.setImageResource(gifId);}


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;

        final String v = ejercicioVideo;

        final LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);{
            linearInfo.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  {
                                                      gifImageView.stopAnimation();
                                                      isPaused = true;
                                                      // The countdown is paused before the detail screen
                                                      // opens. When the user returns, it stays paused
                                                      // until continue is tapped.
                                                      Intent i = new Intent(P5.this, DetailActCls.class);
                                                      i.putExtra("titulo", titu);
                                                      i.putExtra("desc", des);
                                                      i.putExtra("gif",g);
                                                      i.putExtra("video", v);
                                                      startActivity(i);
                                                  }
                                              }
                                          }
            );
        }

        {mBottomBanner = findViewById(R.id.av_bottom_banner);
            // The banner is hidden whenever the monthly flag is true, and the inner checks only
            // hide it again. In every other case setUpBottomBanner requests an ad.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }
            else{setUpBottomBanner();}}

        final TextView texto = (TextView) findViewById(R.id.textPausa);{

            String timerText = getString(R.string.preparate);
            texto.setText(timerText);
        }

        final ImageView buttonClose =  findViewById(R.id.buttonClose);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length comes from a fixed string and evaluates to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the shrinking fill is drawn from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // 40 s becomes 40000 ms, and onTick fires every 100 ms.
        long MillisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(MillisInFuture, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The shown seconds are truncated: 39950 ms shows 39, and anything under 1000
                    // ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is 40*10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                    // ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // timeRemaining is updated only on unpaused ticks, so after a pause it still
                    // holds the last displayed time.
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // Calling cancel from inside onTick is how a pause or cancel actually stops
                    // this timer; onFinish then never runs.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and voice play when the user never
                // changed them.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities beneath it in the task
                // that share its affinity. Navigating back from M5 therefore does not return here.
                finishAffinity();
            }

        }.start();

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue button on this screen is tapped.
                new DialogCerrarRutina( P5.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // isPaused is set before the chooser opens, so onStop does not arrange an
                // automatic resume and the countdown stays paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isCanceled = false;

                // For example, a pause at 25300 ms starts a new 25300 ms timer, and its first
                // progress value is 25300/400 = 63.
                long MillisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once when
                    // continue is tapped while the countdown is already running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(MillisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = (ejercicioName);
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing stops the animation at once; the timer stops on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes any running timer cancel itself, so its onFinish cannot
                // also open M5 after this navigation.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's onFinish, which uses
                // finishAffinity.
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skipping forward stops the countdown in the same way as going back, before M5
                // opens.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // As with the left arrow, only this activity is finished.
                finish();
            }
        });

    }

    /**** When this Activity is started resume the GIF animation ****/
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before performClick so a later onStart does not resume a second
            // time. The click runs the continue listener, which speaks the resume text when voice
            // is on and builds a new timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is resumed later; one the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, so no tick or finish
            // runs while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**** Handle Back button press ****/
    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly. It shows the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina( P5.this );
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds an ad request marked with DEVICE_ID as a test device and loads it into the bottom
     * banner. It is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        /**** Configure a test device to get test Ads ****/
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        /**** Load the Ad and set a listener ****/
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**** Handle resuming the AdView ****/
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is resumed, paused and destroyed with the activity whether or not an ad
        // was requested for it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**** Handle pausing the AdView ****/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**** Called before the activity is destroyed ****/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Building an instance creates and shows the dialog; the object itself is not kept. Only the
     * exit button leaves the routine, and closing or continuing just dismisses the dialog.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key or a touch outside it also dismisses
            // it, which likewise leaves the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            } );

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes a timer that is still ticking cancel itself instead
                    // of reaching onFinish and opening M5.
                    isCanceled = true;
                    finish();
                    // finish only schedules this activity's end, so starting C5N3E13 from it
                    // afterwards still works.
                    startActivity(new Intent(getApplicationContext(), C5N3E13.class));
                }});

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
