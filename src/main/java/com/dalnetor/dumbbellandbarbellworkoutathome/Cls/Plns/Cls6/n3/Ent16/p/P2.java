/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, and counts down 40 seconds with a number and a progress bar. A CountDownTimer
 * ticks every 100 ms. Pausing only sets isPaused or isCanceled, which the next tick sees and uses
 * to cancel the timer, while timeRemaining keeps the last tick so continuar can build a fresh
 * timer from it. When the count ends, an optional whistle and spoken name play and M2 is started
 * as the task is cleared; left and right jump to M1 or M2 at once. onStop and onStart share
 * resumeOnStart, so a countdown that was running when the screen was hidden resumes on return. The
 * bottom banner loads, and the exit dialog shows an interstitial, only when none of three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Set once in onCreate from resources. ejercicio0Name is spoken only by the left button, while
     * ejercicioName is both the title and the text spoken on finish and on right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It is used as duration*1000 for the timer length and as
     * duration*10 for the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Both flags are read by every tick of whichever timer is running; either one being true makes
     * that tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, the starting point when continuar builds a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Holds the subscription flags, apart from the default preferences that hold the "pito" and
     * "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;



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
    public boolean getSubscribeItemValueFromPref(String value) {
        // An absent key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(value, false);
    }
    public void saveSubscribeItemValueToPref(String value, boolean status) {
        // commit writes synchronously, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(value, status).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause takes effect at the next tick, when the timer cancels itself.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P2.this);
            }
        });

        // STATIONS
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // An asset file name, also passed on to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // TITULO
        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //EJER
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart is not set and
                // the countdown stays paused after returning, until continuar.
                isPaused = true;
                Intent intent = new Intent(P2.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags being true hides the banner; only when all three are false is
        // it loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((duration *1000), 100) {

            public void onTick(long millisUntilFinished) {
                // A tick that sees a flag cancels the timer without updating anything, so the
                // display and timeRemaining keep the values of the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else{
                    // Seconds are truncated, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / 400 in integer math: 40000 gives 100, 20000 gives 50,
                    // and 399 gives 0.
                    int progress  = (int) ((millisUntilFinished / (duration *10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when never set.
                if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent iMainActivity = new Intent(P2.this, M2.class);
                startActivity(iMainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M2 doesn't return here.
                finishAffinity();
            }
        }.start();

        // CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog lets the user quit or keep going; the timer stops at its next tick
                // either way.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled before the field is replaced so two timers never tick
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last tick's value, while progress is still divided by the full
                // duration*10. Paused at 25300 ms, the new timer starts at 25300 and the bar
                // resumes at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress  = (int) ((millisUntilFinished / (duration *10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Announces the next name only when the voz preference allows it, like the
                        // first timer.
                        if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent iMainActivity = new Intent(P2.this, M2.class);
                        startActivity(iMainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flags change here; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer and keeps onStop from arming a
                // resume. finish() rather than finishAffinity leaves the earlier activities in
                // place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent iMainActivity = new Intent(P2.this, M1.class);
                startActivity(iMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent iMainActivity = new Intent(P2.this, M2.class);
                startActivity(iMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here whether or not the user is subscribed. onAdClosed loads
        // another one so a later show has an ad ready.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        String adUnitInterstitiaId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitInterstitiaId);
        mInterstitialAd.isLoaded();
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
        // Restarts the GIF when the screen returns. A countdown paused by onStop resumes; one the
        // user paused stays stopped until continuar.
        gifImageView.startAnimation();
        // resumeOnStart is cleared first, then performClick runs continuar's listener, including
        // its spoken cue and a fresh timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running arms a resume. One paused by the user or
        // cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than at the next tick, since no ticks should run while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog from its constructor; callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside, like the close icon and the continue
            // button, only hides the dialog. isPaused stays true, so the countdown waits for
            // continuar.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//transparente
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView)dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuer= (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialogCerrar.dismiss(); } });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Clears the task and starts Clase6Nivel3Entreno16; then, only when no
                    // subscription flag is true, shows the interstitial loaded in onCreate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno16.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }  else {
                     mInterstitialAd.show();
                    }
                    // Set so any tick still pending cancels the timer instead of running on to
                    // onFinish.
                    isCanceled = true;
                }
            });

            // Only hides the dialog; resuming the countdown still needs the screen's continuar
            // button.
            buttonContinuer.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialogCerrar.dismiss();}});
            dialogCerrar.show();
        }
    }

    private void setUpBottomBanner() {
        // The same DEVICE_ID is added as a test device to both the banner and the interstitial
        // requests.
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        // Start loading the ad.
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
        // mBottomBanner is assigned in onCreate; these lifecycle calls pass resume, pause and
        // destroy on to the banner view.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a new request each time it is called, at creation and after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
