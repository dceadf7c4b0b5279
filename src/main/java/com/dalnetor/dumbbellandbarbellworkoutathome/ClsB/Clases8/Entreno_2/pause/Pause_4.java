/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, then opens MainActivity4 when time runs out. The shared flags isPaused and
 * isCanceled drive every control: pause, info, share, close and the back key set isPaused, and
 * each timer tick cancels its own timer once it sees either flag. The last live tick leaves its
 * value in timeRemaining, and the continue button builds a fresh timer from it; onStop and onStart
 * reuse that same path to suspend and resume. Ads load only when the stored monthly subscription
 * flag is false, and sound and speech follow the "pito" and "voz" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Spoken when the user steps back to the previous screen, while ejercicioName is spoken when
     * the rest ends or is skipped; onCreate loads both from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it sets the timer's total milliseconds and also scales the progress
     * value on every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Read by every onTick; any control that interrupts the rest sets it, and only the continue
     * button clears it.
     */
    private boolean isPaused =false;
    /**
     * Set only when leaving for another screen, so that onStop does not arm an automatic resume.
     */
    private boolean isCanceled =false;

    /**
     * Holds the milliseconds left at the last live tick and is the starting length of each resumed
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * This file holds the subscription flags and is separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as unsubscribed.
        return getPreferenceObject().getBoolean(PREF_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean flag) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(PREF_KEY , flag);
        // commit writes synchronously before returning, unlike apply.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView =  findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory; if the asset cannot be opened, the view is left
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicios =  findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView plan =  findViewById(R.id.image);
        plan.setImageResource(R.drawable.clases_b_08);

        // Final local copies captured by the info-panel listener below.
        final String titulos = ejercicioName;
        final String descs = ejercicioDesc;
        final String gifs = ejercicioGif;
        final String videos = ejercicioVideo;

        LinearLayout clickButtonContainer =  findViewById(R.id.info);
        clickButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the detail screen opens stops the countdown on its next tick;
                // onStop then sees isPaused and does not arm an automatic resume.
                isPaused=true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", descs);
                intent.putExtra("gif", gifs);
                intent.putExtra("video", videos);
                startActivity(intent);

            }

        });

        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks for the other plans just hide it again.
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

        TextView text =  findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences; "pito" and "voz" both read as true until they are stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timer = "60";
        duration = Integer.parseInt(timer);

        progressBar =  findViewById(R.id.progressBar);
        // Flips the bar by 180 degrees, so it is drawn in the opposite direction from the layout's
        // default.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any initQueue call in the listeners or timers.
        ttsManager.init(this);



        // 60 * 1000 = 60000, computed as int and widened to long.
        long milliseconds = duration*1000;

        ImageView infoButton =  findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // The countdown is paused before the info dialog opens, and only the continue
                // button restarts it.
                new DialogInfoWeider(Pause_4.this);

            }
        });


        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                if(isPaused  || isCanceled){
                    // Cancelling from inside the tick leaves timeRemaining at the previous tick's
                    // value, ready for a later resume.
                    this.cancel();
                }else{
                    // Integer division shows whole seconds, e.g. 59950 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 = 600, so 60000 ms gives 100 and 30000 ms gives 50; the value
                    // falls from 100 to 0 over the full rest.
                    int i = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {

                // The whistle plays unless "pito" was stored as false.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from MainActivity4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar =  findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close confirmation is shown and the countdown paused; choosing to stay still
                // needs the continue button.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Opens a plain-text share chooser; the countdown stays paused while it is shown.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // If paused at 42300 ms left, the new timer runs for 42300 ms and the progress bar
                // continues from 42300/600 = 70.
                long milliseconds = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once and both
                // firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused||isCanceled){
                            this.cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Ends the rest exactly as the first timer does.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled directly here; its next tick sees the flag and
                // cancels it.
                isPaused =true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }

            }
        });


        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the countdown and keeps onStop from arming a resume
                // while this screen closes.
                isPaused =true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);

                }

                // Returns to the previous exercise, using finish so that only this activity
                // closes.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused =true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);

                }

                // Skips the rest and goes on to the same screen that the end of the countdown
                // opens.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        // The interstitial is only shown from the close dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a new ad each time one is closed, so that another is loading for the next show.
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
        // Runs on every return to the foreground, so the GIF animates even while the countdown
        // stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler: it rebuilds the timer from timeRemaining and
            // speaks the resume phrase if "voz" allows.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // An automatic resume is armed only if the countdown was running; a rest the user paused
        // or left stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so the countdown cannot
            // finish while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // The back key does not leave the screen; it opens the close confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()


                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest2);
        // Both banner callbacks are empty, so loading and closing trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each banner lifecycle call is guarded in case the view was not found.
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

    /**
     * The constructor builds and shows the dialog, and the created instance is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // The window background is transparent, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads for the other plans change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marked as cancelled before finish, so the onStop that follows does not arm a
                    // resume.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
