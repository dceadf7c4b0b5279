/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's title, its animated GIF, a progress bar and the seconds left. onCreate wires every
 * control and starts the first timer. The timer's onTick, the button handlers and onStop/onStart
 * share isPaused, isCanceled and timeRemaining: pausing sets a flag that makes the running timer
 * cancel itself, and resuming builds a new timer from timeRemaining. When the countdown ends, or
 * an arrow is pressed, the activity moves to the neighbouring workout screen. Ads are displayed
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    // add test device (mandatory for testing)
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loaded at the end of onCreate and loaded again each time it is closed; shown only from the
     * close dialog's exit button.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Details of the upcoming exercise, filled from resources in onCreate; ejercicio0Name is the
     * one announced when going back with the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    // Preference variabel
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;
    /**
     * Countdown length in seconds, also the base of the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer stop at its next tick, isCanceled marks that the activity
     * is being left, timeRemaining keeps the milliseconds left at the last live tick, and
     * resumeOnStart records that onStop, not the user, paused the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;



    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE; a key never stored reads as false in
        // getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String getStoredPref)
    {
        return getPreferenceObject().getBoolean(getStoredPref, false);
    }

    public void saveSubscribeItemValueToPref(String setStoredPref, boolean purchased)
    {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(setStoredPref, purchased).commit();
    }

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = (getResources().getString(R.string.barra_m7_14));

        ejercicioName = (getResources().getString(R.string.barra_m7_14));

        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m7_14));

        ejercicioGif = ("barra_m7_14.gif");

        ejercicioVideo = ("kP3lsV51r_w");

        TextView seriesN = (TextView) findViewById(R.id.titulo);
        seriesN.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from the assets folder into a byte array, the form setBytes takes, and
        // animation starts at once.
        try {

            // imagenGif
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) { }

        ImageView imag12 = (ImageView) findViewById(R.id.ejer12);
        imag12.setImageResource(R.drawable.ic_ejercicios);
        imag12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imaUp = (ImageView) findViewById(R.id.image);
        imaUp.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous listener below can capture them.
        final String titleText = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // exercise details
        LinearLayout image = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen pauses the countdown through the flag; it only restarts when
        // continuar is pressed.
        image.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // find banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // check item subscribe (if not subscribe, show ad)
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides the outcome: when it is true the banner stays hidden
            // whatever the inner checks find, and when it is false the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }


        //Set text for preparation
        TextView cDown =( TextView)findViewById(R.id.textPausa);
        cDown.setText(R.string.preparate);




        // Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is 60 and backTime below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned half a round so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);

        // Shared by every spoken announcement in this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //counter
        long backTime = duration * 1000;

        //DialogInfo

        ImageView imageDown = (ImageView) findViewById(R.id.buttonInfoClases);
        imageDown.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog opens.
                isPaused=true;

                new DialogInfoClase9Entreno4(Pause_12.this);
            }
        });


        // 60000 ms counted down with a tick every 100 ms.
        countDownTimer = new CountDownTimer(backTime, 100) { // adjust the milli seconds here

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, the share of time left as a percentage.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    // First tick after a pause or leave: the timer stops itself while
                    // timeRemaining keeps the value from the last live tick, which continuar
                    // restarts from.
                    cancel();
                }
            }

            public void onFinish() {
                // Both switches default to true when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String inText = ejercicioName;
                    ttsManager.initQueue(inText);

                }


                // Reset because the last tick before finishing may leave a small value on the bar.
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so back from MainActivity12 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        // Boton cerrar entrenamiento
        ImageView imageCer = (ImageView) findViewById(R.id.buttonClose);

        imageCer.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The close dialog is shown and the countdown paused; dismissing the dialog leaves
                // it paused.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView imgShare = (ImageView)findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, before a plain-text send intent goes through
                // the system chooser.
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                // TTS

                if(sharedPref.getBoolean("voz", true)) {
                    // Spoken phrase announcing that the countdown continues.
                    String inText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inText);

                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer replaces the old one, which is cancelled here. Clearing both
                // flags first keeps this timer's first tick from cancelling it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so the count resumes at the last shown value;
                // progress keeps the full-duration scale because the divisor still uses duration,
                // e.g. 30000 ms left still shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }


                    // Same ending as the first timer: whistle, voice, reset bar, open
                    // MainActivity12 and clear the task below.
                    public void onFinish() {


                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String inText = ejercicioName;
                            ttsManager.initQueue(inText);
                        }



                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick, within 100 ms, sees the flag and
                // stops it.
                isPaused=true;

                // pause TTS
                if(sharedPref.getBoolean("voz", true)) {
                    String inText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(inText);

                }

            }
        });


        ImageView izq = (ImageView) findViewById(R.id.left);

        izq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {


                // Both flags are set so the running timer stops at its next tick, and so onStop
                // does not arm a resume while the activity finishes.
                isPaused = true;
                isCanceled = true;

                // izq TTS
                if(sharedPref.getBoolean("voz", true)) {
                    String inText = ejercicio0Name;
                    ttsManager.initQueue(inText);

                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Plain finish, unlike the countdown's end, so activities below this one stay in
                // the task.
                finish();
            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                isPaused = true;
                // Same as the left arrow, but moves on to MainActivity12 announcing ejercicioName.
                isCanceled = true;

                // der TTS
                if(sharedPref.getBoolean("voz", true)) {
                    String inText = ejercicioName;
                    ttsManager.initQueue(inText);

                }


                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });
        // interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading the next ad when one closes keeps one ready for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load happens here, so an ad can be ready by the time the exit button is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Animation is restarted every time the activity becomes visible, matching onStop stopping
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses continuar's handler: flags cleared, a new timer built from timeRemaining, and
            // the resume phrase spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resume; one the user paused stays paused on return,
        // and one being left is not restarted.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    private void requestNewInterstitial() {
        // Each interstitial load builds a fresh request.
        AdRequest checkAd = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(checkAd);
    }

    // ad
    private void setUpBottomBanner() {
        // init banner ad request (only when user did not doing in app purchase)
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Requested only from the non-subscriber branch of onCreate.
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

    // resume admob
    @Override
    public void onResume() {
        super.onResume();
        // The banner's own pause and resume follow the activity's.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    // pause admob
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    // destroy admob
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

    // Close routine dialog
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, so callers only create an instance and keep
         * no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close icon, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Only dismisses; the countdown resumes only through the screen's continuar
                    // button.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    // The routine screen is started; the dialog is dismissed and this activity
                    // finished below.
                    Intent salir = new Intent(getApplicationContext(), Clase9ActivityEntreno16.class);
                    // The routine screen is started from the application context, before any ad is
                    // shown.
                    startActivity(salir);

                    // check subscribe
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Reached only with the monthly flag set; nothing further happens whatever
                        // the other two flags hold, so no interstitial appears for that user.
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // interstitial show
                        mInterstitialAd.show();
                    }

                    // stop loops
                    isCanceled = true;
                    // isCanceled is set before finishing so onStop does not arm a resume and the
                    // timer stops at its next tick.
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    // The countdown stays paused until continuar on the main screen is pressed.
                    dialog.dismiss();

                }
            });

            // Shown at once, inside the constructor.
            dialog.show();
        }
    }
}
