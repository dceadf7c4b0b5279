/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a looping GIF from
 * assets and a 20-second countdown with a progress bar and seconds text, then hands off to the P2
 * activity. The timer depends on the shared isPaused, isCanceled and timeRemaining fields: each
 * tick cancels the timer when either flag is set, and the continue button builds a fresh timer
 * from the last remaining time. The pause, skip, close, back and share buttons set those flags
 * before acting, and exiting goes through an inner confirmation dialog. Subscription flags in a
 * private preference file decide whether the banner and the exit interstitial appear, while the
 * default preferences switch voice prompts and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Work time in seconds; it is also the divisor base that turns remaining milliseconds into a 0
     * to 100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise; the running timer checks it on
     * each tick and stops itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or the exit dialog; the continue button clears it again.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Last remaining milliseconds recorded by a tick that ran while not paused; the continue
     * button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running timer, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences used for voice and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //GET THE PREFERENCE SETTING OBJECT
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //GET THE PREFERENCE EDITOR TO EDIT PREFERENCE VALUES
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Key) {

        // A key that was never saved reads as false, so a user is treated as unsubscribed until a
        // flag is stored.
        return (getPreferenceObject().getBoolean(Key, false));
    }

    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView btnAbrirDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        btnAbrirDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown; nothing here resumes
                // them, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true ;
                new DialogInfoClases5Nivel3Entreno10(M1.this);
            }
        });

        //EJERCICIO
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_05);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are read from the assets folder by file name; if the file is missing the
        // IOException is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the click listener below can capture the current exercise fields.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ima1 = (ImageView) findViewById(R.id.ejer1);
        ima1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnDetail = (LinearLayout) findViewById(R.id.info);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                // Pauses the countdown and opens the detail screen with the title, description,
                // GIF name and video id as extras.
                Intent ob = new Intent(M1.this, DetailActCls.class);
                ob.putExtra("titulo", titu);
                ob.putExtra("desc", des);
                ob.putExtra("gif", g);
                ob.putExtra("video", v);
                startActivity(ob);
            }
        });


        //DURACION TRABAJO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The work time is fixed here: "20" parses to 20 seconds, which later becomes 20000 ms.
        String durationstring = "20";
        duration = Integer.parseInt(durationstring);

        //ADMOB BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, whatever the other two flags hold;
        // when it is false, the banner is loaded instead, even if the biyearly or yearly flag is
        // set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        //BOTON CONTINUAR
        ImageView btnProcesar = (ImageView) findViewById(R.id.continuar);
        btnProcesar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags, so the new timer's ticks are not cancelled straight
                // away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs for timeRemaining; for example, pausing at 12400 ms left
                // builds a 12400 ms timer.
                long durationInMillis = (long) (timeRemaining);

                // The old timer is cancelled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, e.g. 12999 ms displays as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 15000 ms left gives progress
                            // 75 and 20000 gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing works by cancelling from inside the timer on its next tick;
                            // timeRemaining keeps the last value recorded before the pause.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        //BOTON PAUSAR
        ImageView btnPausar = (ImageView) findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and speaks the pause prompt when voice is on; the timer itself
                // stops on its next tick once isPaused is true.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                isPaused = true;
            }
        });

        //BOTON IZQUIERDA
        ImageView btnAtras = (ImageView) findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog is shown and the countdown is marked cancelled, so it stays
                // stopped until continue is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //BOTON DER
        ImageView btnSiguiente = (ImageView) findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping sets both flags so the running timer cancels on its next tick, then
                // opens P2 with no transition animation; this activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // The spoken prompt is the pause string joined directly with the next
                    // exercise's name, with no separator added.
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        //BOTON CERRAR
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the left button, this sets only isPaused, and continue clears it.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and opens a system chooser to share the app's store page address as plain
                // text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation draws the progress bar mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before the first timer starts, so the finish handler and
        // the later button handlers have it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 20 seconds becomes 20000 ms, with a tick every 100 ms.
        long durationInMillis = (long) (duration) * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();

        //ADMOB INERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String ad_id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ad_id);
        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    //Gif start
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF
        // restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Gif stop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resumption; a timer the user paused
        // or cancelled stays stopped after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Boton Back
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the exit
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Countdown finish
    private void onCountdownFinish() {
        // Runs when a timer reaches zero: it clears the bar, plays the whistle and voice prompts
        // when the whistle and voice settings allow (both default to on), then moves to P2 and
        // finishes this activity so back does not return to a completed exercise.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ADMOB Banner
    private void setUpBottomBanner() {
        // The request carries the device id as a test device; the listener's callbacks are empty.
        AdRequest bannerRequest_b = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest_b);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    //ADMOB
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the case where the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //ADMOB
    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //ADMOB
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //ADMOB INSTERSTICIAL
    private void requestNewInterstitial() {
        // Builds a request with the same test device id and starts loading the interstitial into
        // the shared instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building the object also shows the dialog, so each new DialogCerrarRutina(...) call puts
         * one exit confirmation on screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);


            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the activity's continue button is pressed.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting opens the C5N3E10 screen, shows the interstitial unless the monthly
                    // flag is set, marks the timer cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
