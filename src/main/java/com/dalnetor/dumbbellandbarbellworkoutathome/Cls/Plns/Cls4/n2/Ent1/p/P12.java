/*
 * Runs one timed exercise screen: it shows the exercise title, its looping GIF from assets and a
 * link to a detail screen, then counts down 40 seconds before speaking the exercise name and
 * opening M12. The flags isPaused and isCanceled, plus timeRemaining, are the state shared by the
 * countdown timers, the buttons and the lifecycle callbacks. Each running timer checks those flags
 * on every tick and cancels itself, and the play button starts a new timer from the saved
 * remaining time. Ads are loaded only when the monthly subscription flag is false. Sound and voice
 * cues follow two switches in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in this class, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription flags; the whistle and voice switches are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds: the timer runs duration*1000 ms, and the progress formula
     * divides by duration*10.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, close, back and onStop; a running timer sees it on its
     * next 100 ms tick and cancels itself, so pausing is never immediate.
     */
    private boolean isPaused =false;
    /**
     * Set only when leaving through the arrows or the dialog's exit button; it stops running
     * timers and makes onStop skip its resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a running tick; the play button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Kept so play and onStop can cancel the current timer before a new one replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared again by onStart when it
     * restarts it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys never saved read as false, which counts as not subscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }



    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infopp = findViewById(R.id.buttonInfoClases);
        infopp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno1 dialogRecepy = new DialogInfoClases4Nivel2Entreno1(P12.this);
            }
        });

        // Name spoken by the left arrow before it opens M11; the other values describe the
        // exercise shown here and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z33);                                       //z33
        ejercicioName = getResources().getString(R.string.z55);                                        //z55
        ejercicioDesc = getResources().getString(R.string.Desc_z55);                                   //Desc_z55
        ejercicioGif = "z55.gif";                                                                      //z55
        ejercicioVideo = "yadSyxuu0DA";                                                                //z55

        TextView titleView = (TextView)findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the view stays without
        // animation while the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageRelax = (ImageView) findViewById(R.id.image);
        imageRelax.setImageResource(R.drawable.clases_04);                                  //clases_04


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout)  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome depends only on the monthly flag: when it is true the banner is hidden, and
        // when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        String  relax = getResources().getString(R.string.preparate);
        TextView textRelax = (TextView)findViewById(R.id.textPausa);
        textRelax.setText(relax);

        // Both the "pito" (whistle) and "voz" (voice) switches default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40") ;

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, multiplied as int and then widened to long.
        final long timeinMS = duration*1000;

                countDownTimer = new CountDownTimer(timeinMS, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows "39" and the last
                            // second shows "0".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, and the value falls to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only updated while running, so after a pause it keeps the value from
                            // the last running tick.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Plays the optional whistle and voice cue, then opens M12 with no transition;
                    // finishAffinity clears the task, so Back cannot return to this countdown.
                    public void onFinish() {
                        if ( sharedPref.getBoolean( "pito", true ) ) { SoundPool.playWhistle(getApplicationContext());}
                        if ( sharedPref.getBoolean( "voz", true ) ) { String inicar_ejercicio = ejercicioName; ttsManager.initQueue(inicar_ejercicio);   }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina  = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the "continue" phrase when voice is on, then clears both flags so the new
                // timer's ticks keep running.
                if ( sharedPref.getBoolean( "voz", true ) ) { String inicar_ejercicio = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(inicar_ejercicio);                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Each press cancels the old timer and starts a fresh one from the remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining; if play is pressed before any tick has
                // recorded a value, it starts from 0 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ( isPaused || isCanceled ){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Same ending as the first timer, so a resumed countdown leads to M12 the same
                    // way.
                    public void onFinish() {
                        if ( sharedPref.getBoolean( "pito", true ) ) { SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String inicar_ejercicio = ejercicioName;
                            ttsManager.initQueue(inicar_ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value play will resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if ( sharedPref.getBoolean( "voz", true ) ) { String inicar_ejercicio = getResources().getString(R.string.sn_pause); ttsManager.initQueue(inicar_ejercicio);    }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume; finish() closes only this screen, unlike the timer's
                // finishAffinity.
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean( "voz", true ) ) { String txt = ejercicio0Name; ttsManager.initQueue(txt);    }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stopping steps as the left arrow, but it speaks this screen's exercise name
                // and opens M12, the same target the countdown reaches.
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean( "voz", true ) ) { String txt = ejercicioName; ttsManager.initQueue(txt);    }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context; the listener reloads an ad after each close, so one
        // can be ready for the next exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Used only for its side effect: the constructor builds, wires and shows the dialog, so
     * callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing through this icon or the continue button leaves the timer paused; the
            // user must press play to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task, reopens C4N2E1, shows the interstitial only when the
                    // monthly flag is false, and sets isCanceled so the coming onStop does not
                    // arrange a resume.
                    finishAffinity();

                    startActivity (new Intent(getApplicationContext(), C4N2E1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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


    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every return to the foreground, including right after onCreate, so the GIF
        // restarts even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reruns the play handler, which speaks the continue phrase and restarts
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than through the tick check, so the timer stops at
            // once while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dialogCerrarRutina  = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The listener callbacks do nothing, so a banner that fails to load simply stays empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
        // Passes the activity's resume, pause and destroy on to the banner so it follows the
        // screen's lifecycle.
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
        // A fresh request is built for every load, both at creation and after each close.
        AdRequest adRequested = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequested);
    }
}
