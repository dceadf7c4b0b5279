/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's animated GIF, a
 * 30-second countdown with a number and a progress bar, optional spoken cues and a whistle, and
 * banner and interstitial ads unless a subscription flag is stored. The countdown is a
 * CountDownTimer whose ticks check the shared isPaused and isCanceled flags: any handler that sets
 * either flag makes the running timer cancel itself on its next tick, and the continue button
 * starts a fresh timer from timeRemaining. When time runs out or the right arrow is tapped the
 * screen moves to P4, the left arrow moves to P3, and each finishes this activity. onStop and
 * onStart pause and resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref; it is separate from the default preferences in sharedPref,
     * which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built here, so the matching device gets test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; set once in onCreate and used both for the first timer's length
     * and as the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts the exercise (info, detail, pause, arrows, close, share,
     * back and onStop) and cleared only by the continue button; a running timer checks it on each
     * tick.
     */
    private boolean isPaused =false;
    /**
     * Set by the arrow buttons and the exit dialog's leave button, cleared by continue; like
     * isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a countdown was running, so onStart can restart it with a simulated
     * continue click.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken when moving forward.
     */
    String ejercicioNext;
    String ejercicioVideo;


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private  SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO EJERCICIO

        ImageView dialogInfo1 = findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused so the running timer cancels at its next tick
        // before the info dialog is constructed.
        dialogInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel3Entreno8(M3.this);

            }
        });


        ejercicioName=getResources().getString(R.string.z78);
        ejercicioDesc=getResources().getString(R.string.Desc_z78);
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";
        ejercicioNext=getResources().getString(R.string.z01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes the GIF as a byte array;
        // on IOException the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them and pass them to
        // DetailActCls.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;



        final ImageView ejercicio1 = findViewById(R.id.ejer3);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // Thumbnails ejer9 to ejer15 of the shared layout are hidden on this screen.
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);


        sharedPref =PreferenceManager.getDefaultSharedPreferences(this);


        // The length is 30 seconds, so totalMillis below is 30000 and the progress divisor is 300.
        duration = Integer.parseInt("30");



        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly flag alone: when it is true the banner
        // is hidden, and the nested checks of the other flags only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Not subscribed: show the banner
            setUpBottomBanner();
        }


        ImageView continuar=(ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;
                long totalMillis = timeRemaining;
                // This cancels and replaces the earlier timer. It starts from timeRemaining, which
                // only onTick sets, so before the first tick it is 0.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. onTick updates the display only while neither flag is set;
                // once one is, the timer cancels itself, leaving timeRemaining at the last shown
                // value.
                countDownTimer = new CountDownTimer(totalMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration*10 gives a percentage:
                            // with 30 seconds, 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Voice cues default to on when the "voz" key has never been set.
                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView pausa=(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause only sets the flag; the timer keeps running for up to one more 100 ms
                // interval, until its next tick sees isPaused and cancels it.
                gifImageView.stopAnimation();



                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                isPaused =true;
            }
        });



        ImageView left=(ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so any tick that fires before finish cancels the timer
                // instead of updating views.
                isPaused =true;
                isCanceled =true;


                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    ttsManager.initQueue(str+str2);
                }

                // overridePendingTransition(0, 0) drops the switch animation, and finish removes
                // this screen so back does not return to it.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right=(ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Same sequence as the left arrow, but it announces and opens P4, the same target
                // onCountdownFinish uses.
                isPaused =true;
                isCanceled =true;



                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;
                    ttsManager.initQueue(str+str2);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView bt1 =findViewById(R.id.buttonClose);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the exit confirmation; the instance itself
                // is not used again.
                DialogCerrarRutina bumDialog =new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });


        ImageView bt2 = findViewById(R.id.buttonShare);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;


                // Sends the store link as plain text through the system chooser; the exercise
                // stays paused until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager must exist before any handler calls initQueue; click and timer callbacks run
        // only after onCreate returns, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalMillis = duration * 1000;
        // The first run always starts from the full duration; later runs come from the continue
        // button.
        countDownTimer = new CountDownTimer(totalMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //##### INI INTERSTITIAL ADS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if(!mInterstitialAd.isLoaded()){};


        // Reloads after each close so an ad is ready the next time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial once this one is closed
                requestNewInterstitial();
            }
        });


        // Initial load, so the first exit can already show an ad.
        requestNewInterstitial();

        //###### FIN INTERSTITIAL ADS
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so flags, timer and voice cue are restored exactly as on
            // a user tap, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving; super is not called, so the
        // activity stays open.
        DialogCerrarRutina bumDialog =new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused =true;
        return;
    }

    /**
     * Called from onFinish of whichever timer reaches zero; the whistle depends on "pito", which
     * defaults to on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String str = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue(str+str2);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Called from onCreate only when the monthly flag is false; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){
            }

        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, as AdView expects.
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

    // Request new interstitial ad.
    private void requestNewInterstitial(){

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);


    }

    /**
     * Building an instance shows the exit confirmation dialog; all work happens in the
     * constructor.
     */
    private class DialogCerrarRutina {

        private  DialogCerrarRutina(final Context context) {

            final Dialog dialog =new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes the dialog without leaving, like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar=(Button) dialog.findViewById(R.id.buttonContinuar);




            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            salir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task before
                    // Clase6Nivel3Entreno8 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));

                    // The interstitial shows only when the monthly flag is false, matching the
                    // banner check in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Not subscribed: show the interstitial
                        mInterstitialAd.show();

                    }


                    // Marks the countdown canceled so a timer still ticking cancels itself instead
                    // of updating this closing screen.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's own continue button is tapped.
                    dialog.dismiss();

                }
            });




            dialog.show();
        }

    }


}
