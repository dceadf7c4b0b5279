/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown that drives a rotated progress bar and a seconds label.
 * Pause, info, share, close and back controls set the shared isPaused and isCanceled flags, and
 * each timer tick checks them and cancels its timer. Continue builds a new timer from
 * timeRemaining, which the last running tick saved. When the count ends, the screen shows the end
 * text and, depending on the "pito" and "voz" settings, plays a whistle and speaks. The banner ad
 * loads only when the monthly subscription flag is false; the interstitial is always loaded but
 * shown only in that same case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds, set in onCreate. The tick's progress maths divides by duration *
     * 10, so it must not be zero.
     */
    private int duration;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Registered as a test device on every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * Every tick reads isPaused and isCanceled. When either one is true, the running timer cancels
     * itself on its next tick, so the label and bar freeze at their last values.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as written by the last tick that ran unpaused. It starts at 0 and is the
     * starting length of the timer that continue builds.
     */
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this file, not in the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown product id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId){
        return getPreferenceObject().getBoolean(subscribeItemId,false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value){
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItemId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused so the running timer cancels on its next tick before the
        // info dialog is built.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view. If opening or reading
        // fails, the IOException is swallowed and onCreate goes on.
        try {
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer and opens the detail screen with the same four exercise values
                // as extras.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView ejercicio1 = findViewById(R.id.ejer15);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);


        //getting reference of SharePreferences object that will keep the settings state
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Parsing int and retrieving value

        String mString = "35";
        // Gives a duration of 35, so the first timer runs 35 000 ms.
        duration = Integer.parseInt(mString);

        //Initialize the banner object
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //check value in SharedPreferences and decide to show the banner or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }

            }


        } else {

            setUpBottomBanner();
        }




        //Continuar
        ImageView continuar =  findViewById(R.id.continuar);
        // Continue: restarts the GIF, clears both flags, cancels any current timer and starts a
        // fresh one for the time that was left, ticking every 100 ms.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the earlier timer was stopped at 20 400 ms left, the new timer runs 20 400
                // ms. Cancelling the old one first keeps two timers from updating the same views.
                long ms = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(ms, 100)
                {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34 999 ms shows "34".
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // With duration 35, 35 000 / 350 = 100 at the start and 17 500 / 350 =
                            // 50 halfway, so the value falls from 100 towards 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Cancelling from inside the tick is how pause and cancel actually
                            // stop the timer; timeRemaining keeps the value of the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();



                // "voz" defaults to true, so speech is on unless the user turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }
            }
        });



        //Pause
        ImageView pausa =  findViewById(R.id.pausa);
        // Pause does not cancel the timer directly. Setting isPaused makes the timer cancel on its
        // next tick, within about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;

            }
        });



        //Retroceder
        ImageView left = findViewById(R.id.left);
        // Back arrow: sets both flags so the timer stops, speaks the pause text joined with the
        // exercise name, then opens P15 with no transition animation and finishes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String rutinaName = ejercicioName;

                    ttsManager.initQueue(pausa + rutinaName);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                //Remove activity transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = findViewById(R.id.right);
        // This step has no next screen, so the forward arrow is hidden.
        right.setVisibility(View.GONE);

        ImageView close =  findViewById(R.id.buttonClose);
        // Shows the leave-workout confirmation and pauses the timer while it is open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });





        ImageView share =  findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store page as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Hace que el progress bar se rote 180 degrees y coja la direccion adecuada
        textView =  findViewById(R.id.timer);

        // Created after the listeners are set, but still inside onCreate. Clicks are handled only
        // after onCreate returns, so the listeners see a ready manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35 000 ms with 100 ms ticks; this tick body matches the one that continue
        // builds.
        long ms = duration * 1000;
        countDownTimer = new CountDownTimer(ms, 100)
        {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();




        /**
         * Interstitial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if(! mInterstitialAd.isLoaded()  ){

        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request next AdMobInterstitial
                requestNewInterstitial();
            }
        });

        // First interstitial load; it happens whatever the subscription state is.
        requestNewInterstitial();

    }



    /**
     * The GIF animates only while the screen is visible: it starts in onStart and stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key opens the same confirmation dialog instead of leaving, and pauses the timer.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Called from the timer's onFinish. It empties the bar, shows the end text, stops the GIF,
     * whistles if "pito" is on, and speaks the end text if "voz" is on (both default to on).
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ready = getResources().getString(R.string.end);

            ttsManager.initQueue(ready);

        }
    }


    /**
     * Used for the first load and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the test-device request. Its listener callbacks do nothing.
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


    /**
     * Passes the activity's resume and pause on to the banner so it can resume and pause with the
     * screen.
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

    /**
     * Cancels whichever timer is current: the first one or the one continue built last.
     */
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }






    /**
     * Building an instance builds and shows the dialog; callers do not keep the object. The dialog
     * has no title, a transparent window background, and can be cancelled with back.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // The X button only dismisses. isPaused stays true, so the timer stays stopped until
            // the screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout list; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    } else {

                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismisses only and leaves the pause in place, so resuming still needs the
                    // screen's continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }



}
