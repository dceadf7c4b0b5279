/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets and a 40-second countdown with a progress bar, and speaks cues through a text-to-speech
 * helper when the "voz" preference allows. Pause, resume, info, share, leave and close actions all
 * work through two shared flags, isPaused and isCanceled, which the timer's onTick checks on every
 * tick, plus the saved timeRemaining that a resume restarts from. Subscription booleans kept in a
 * separate preferences file decide whether a banner ad is loaded and whether an interstitial is
 * shown when the routine is closed. The left arrow opens P15, and both the close button and the
 * back key open a confirm dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Set once in onCreate, then copied into final locals so the info click handler can pass them
     * to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;




    private TTSManager ttsManager = null;
    /**
     * Written by the click handlers and read in onTick; while either is true, the next tick calls
     * cancel instead of updating the display. isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length (duration * 1000 ms) and
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    private SharedPreferences sharedPref;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags, apart from the default shared preferences that hold the "voz"
     * and "pito" settings.
     */
    public static final String PREF_FILE= "MyPrfDB" ;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences  pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item)
    {
        // A key that was never stored reads as false, so a user with no saved subscription is
        // treated as not subscribed.
        boolean b = getPreferenceObject().getBoolean(item,false);
        return b;
    }
    public void saveSubscribeItemValueToPref(String item,boolean b)
    {
        // commit writes synchronously, so the calling thread waits until the value is stored.
        getPreferenceEditObject().putBoolean(item,b).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself at
                // its next tick; the countdown stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno17 dialogInfoClases = new DialogInfoClases6Nivel2Entreno17(M15.this);
            }
        });





        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";



        // The five remaining exercise icons in the shared layout are hidden for this screen.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        TextView textView_nombre = (TextView)findViewById(R.id.titulo);
        textView_nombre.setText(ejercicioName);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory as a byte array before it is handed to the GIF
            // view.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise is shown with no animation.
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });



        // The ejer10 slot shows the icon for this exercise.
        ImageView ejercicio = (ImageView)findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);






        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With "40", duration becomes 40 and the first timer runs for 40000 ms.
        final String value = "40";
        duration = Integer.parseInt(value);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This local shadows the field; the new timer writes back through
                // M15.this.timeRemaining on each tick.
                long timeRemaining = M15.this.timeRemaining;
                // Each resume cancels the old timer and starts a new one from the saved remaining
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the remaining time saved at a pause is at most one
                // interval old.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds: 39950 ms displays as "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // The key defaults to true, so cues are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String nr =
                            getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, before any click handler can run.
                    ttsManager.initQueue(nr);
                }
            }
        });



        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String nr =
                            getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nr);
                }

                // The timer is not cancelled here; it stops itself on the next tick that sees
                // isPaused.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel at its next tick before this
                // screen is replaced by P15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String pau = getResources().getString(R.string.pausa);
                    final String nombre = ejercicioName;

                    ttsManager.initQueue(pau+nombre);
                }

                Intent intent = new Intent(M15.this,P15.class);
                startActivity(intent);

                // Passing 0 for both animations switches off the transition between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();


            }
        });



        ImageView right = (ImageView)findViewById(R.id.right);
        // The right arrow is hidden, so P15 is the only other screen reachable from the arrows.
        right.setVisibility(View.GONE);



        ImageView Close = (ImageView)findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown does not keep running while the share chooser
                // is open.
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, the bar is drawn from the opposite end as the progress value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);




        // The first countdown starts as soon as the screen is created, with no press of continue
        // needed.
        countDownTimer = new CountDownTimer (duration * 1000, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // The interstitial is loaded up front so it can be ready when the user exits through the
        // close dialog; closing it triggers a reload.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded());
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
        // Restarts only the animation whenever the screen becomes visible again, for example after
        // returning from the detail screen; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        new DialogCerrarRutina( M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; the constructor does all the work and the
     * object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plan screen is started before this one finishes, so the user lands there
                    // after exiting.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno17.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        // Only users without the monthly flag see the interstitial on exit.
                        mInterstitialAd.show();
                    }
                    // Stops the running timer at its next tick, before this screen is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }



    /**
     * Called by the onFinish of whichever timer is running, so the first timer and every resumed
     * one end the same way.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Both the whistle and the spoken cue default to on when their keys were never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            final String nr =
                    getResources().getString(R.string.end);
            ttsManager.initQueue(nr);
        }
    }
    /**
     * Each call builds a fresh request with the test device added and loads it into the same
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner trigger nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's own, skipped when no banner view was
        // found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps timer callbacks from updating views or speaking after the activity
        // is destroyed; onCreate always assigns countDownTimer before this can run.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
