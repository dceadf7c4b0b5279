/*
 * Runs a 30-second preparation countdown for one exercise, showing a looping GIF, a draining
 * progress bar and the remaining seconds, and when it ends it plays a whistle, speaks the exercise
 * name and opens M2. Every countdown timer created here reads the shared isPaused and isCanceled
 * flags and stops itself on its next tick once either is set. The continue control then restarts a
 * new timer from timeRemaining, which only unpaused ticks update. onStop and onStart use
 * resumeOnStart to freeze a running countdown while the screen is hidden and restart it on return.
 * Ads are loaded unless the monthly subscription flag stored in PREF_FILE is true, and the close
 * button and the back key open a dialog that can leave for C4Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Subscription flags are kept here, keyed by SKU, apart from the default preferences that hold
     * the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Created in onCreate; every spoken cue in this screen goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; the timer cancels itself on the first tick that
     * sees it.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions, which leave the screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the length the continue handler restarts
     * from; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A SKU that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemSKU, isSubscribed).commit();
    }

    /**
     * Set once in onCreate; ejercicioName is the title and is spoken on finish or next, and
     * ejercicio0Name is spoken when going back to M1.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_70);
        ejercicioName = getResources().getString(R.string.est_71);
        ejercicioDesc = getResources().getString(R.string.Desc_est_71);
        ejercicioGif = "est_71.gif";
        ejercicioVideo = "iGh0VLj7-vk";

        // The shared layout has exercise slots ejer8 to ejer15, and this screen hides all of them.
        ejer8 =(ImageView)findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 =(ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 =(ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 =(ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =(ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =(ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =(ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =(ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view; if opening or reading fails, the
        // view stays empty and setup carries on.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView c = (ImageView)findViewById(R.id.ejer2);
        c.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        c.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView im = (ImageView)findViewById(R.id.image);
        im.setImageResource(R.drawable.est_clases_04);

        // Final copies captured by the info click listener, which passes them to DetailActCls as
        // the titulo, desc, gif and video extras.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        LinearLayout relativeLayout = findViewById(R.id.info);   //Info para detalle y descripcion

        // Pauses before opening the detail screen; because isPaused is already true, onStop won't
        // set resumeOnStart, so the countdown stays paused until continue is pressed.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i=new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);

            }
        });

        //ANUNCIOS VISIBLE-GONE/ANUNCIOS VISIBLE-GONE/ANUNCIOS VISIBLE-GONE/ANUNCIOS VISIBLE-GONE/ANUNCIOS VISIBLE-GONE/ANUNCIOS VISIBLE-GONE/ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);    //ANUNCIOS VISIBLE-GONE
        // When the monthly flag is true the banner stays hidden and is never loaded, whatever the
        // biyearly and yearly flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))                   //ANUNCIOS VISIBLE-GONE
        { mBottomBanner.setVisibility(View.GONE);                               //ANUNCIOS VISIBLE-GONE
          if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {           //ANUNCIOS VISIBLE-GONE
            mBottomBanner.setVisibility(View.GONE);                                //ANUNCIOS VISIBLE-GONE
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {        //ANUNCIOS VISIBLE-GONE
            mBottomBanner.setVisibility(View.GONE); } }}                        //ANUNCIOS VISIBLE-GONE
        else { setUpBottomBanner(); }                                           //ANUNCIOS VISIBLE-GONE

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold "pito" (whistle) and "voz" (spoken cues), and both read as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30") ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, computed as an int and then widened to long.
        final long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 29999 ms displays as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 300, giving 100 at 30000 ms, 50 at 15000 ms and 0
                    // near the end.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else
                {
                    // Cancelling here, rather than in the pause handler, means a paused timer
                    // stops within one 100 ms tick and leaves timeRemaining at its last unpaused
                    // value.
                    cancel();
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true )) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true )) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from M2 does not return here.
                Intent nextActivity = new Intent(P2.this, M2.class);
                startActivity(nextActivity);
                // Zero resources switch off the open and close animations.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog's constructor builds and shows it, and the countdown pauses behind
                // it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });  //boton cerrar

        final ImageView Share = (ImageView)findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                String textToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                // Sends the store listing address as plain text through the system chooser; the
                // timer stays paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });  //boton share

        final ImageView continua = (ImageView)findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Speaks the resume phrase and restarts the countdown from where it stopped;
                // onStart also triggers this handler through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the 30-second field, so the progress formula below has to use
                // P2.this.duration; with timeRemaining at 12345 the new timer runs 12345 ms and
                // starts at progress 12345 / 300 = 41.
                final long duration = timeRemaining;
                // Cancels the previous timer so that two timers never drive the same text and
                // progress views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished/(P2.this.duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else
                        {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true )) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent nextActivity = new Intent(P2.this, M2.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });  //boton continue

        // Only raises the flag; the running timer notices it on its next tick and cancels itself.
        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });  //boton pausa

        // Previous: isCanceled stops the countdown, speaks the preceding exercise's name and opens
        // M1 without an animation.
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent cronometroIntent = new Intent(P2.this, M1.class);
                startActivity(cronometroIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); //boton anterior

        // Next: skips the rest of the countdown and opens M2 just as onFinish would, but uses
        // finish instead of finishAffinity.
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent cronometroIntent = new Intent(P2.this, M2.class);
                startActivity(cronometroIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        }); //boton siguiente
///ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO - ANUNCIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad each time one is closed, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {

                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready before the exit button first calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so that a later start does not resume twice; the click
        // restarts the countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and marked for resume; one already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back opens the close dialog and pauses instead of leaving the
     * screen.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //ANUNCIO INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL / INTERSTITIAL

    private void requestNewInterstitial() {
        // Each call builds a new request and starts loading into the same interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Testing Device
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //ANUNCIO BOTTOM BANNER / BOTTOM BANNER / BOTTOM BANNER / BOTTOM BANNER / BOTTOM BANNER / BOTTOM BANNER

    private void setUpBottomBanner() {

        // Loads the banner; the listener callbacks are left empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Testing Device
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity, even when it is
        // hidden and was never loaded.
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

    //DIALOG CERRAR EJERCICIOS CLASES//
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes the dialog while the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitt = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog; the countdown stays paused until continue
            // is pressed.
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C4Act and finishes this activity. isCanceled makes the countdown here
                    // stop on its next tick.
                    startActivity(new Intent(getApplicationContext(), C4Act.class));

                    // The interstitial is shown only when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))                   //ANUNCIOS VISIBLE-GONE
                    { if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {           //ANUNCIOS VISIBLE-GONE
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);                  //ANUNCIOS VISIBLE-GONE
                    } }                                                                     //ANUNCIOS VISIBLE-GONE
                    else { mInterstitialAd.show(); }                                        //ANUNCIOS VISIBLE-GONE
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismisses like the close icon and does not restart the countdown.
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
     * Hidden in onCreate and not used afterwards in this class.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

}
