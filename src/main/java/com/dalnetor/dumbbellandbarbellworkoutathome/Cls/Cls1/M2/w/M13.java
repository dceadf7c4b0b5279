/*
 * Runs one timed exercise screen: it shows the exercise's title, image and looping animation, and
 * counts down 40 seconds on a label and a progress bar. When the count ends it can whistle and
 * speak the next exercise's name, then opens P14 and finishes; the side arrows jump to P13 or P14
 * the same way. Every countdown shares the isPaused, isCanceled and timeRemaining fields. A
 * running timer cancels itself on its next tick once either flag is set, and resuming starts a
 * fresh timer from timeRemaining. Banner and interstitial ads are loaded only when the monthly
 * subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
     * of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets both the starting milliseconds and the divisor that
     * scales the progress bar.
     */
    private int duration;
    /**
     * Set by pause, info, help, close, back and stop; each running timer checks it on every tick
     * and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit, stop); it stops ticking like isPaused, but
     * only resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a live tick saw, so resuming continues from where the count stopped,
     * to within one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Most recent timer, kept so that resume and onStop can cancel it before another one starts.
     */
    private CountDownTimer activeTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, so that onStart restarts it once
     * and then clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens the file as private to the app; the subscription flags are read from here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The next exercise's name is only spoken in announcements; it is not shown on this
        // screen.
        ejercicioName = getResources().getString(R.string.z48);
        ejercicioDesc = getResources().getString(R.string.Desc_z48);
        ejercicioGif = "z48.gif";
        ejercicioVideo = "8BLeDR1QCwc";
        ejercicioNext = getResources().getString(R.string.z18); //siguiente
        int imageint = R.drawable.clases_01;

        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);

        image.setImageResource(imageint);
        titulo.setText(ejercicioName);

        //Esto para cargar el gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view; on an IOException the
        // view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the info click listener below can capture them.
        final String titulo_send = ejercicioName ;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer13);
        final int recurso_imagen = R.drawable.ic_tool_8;

        ejer1.setImageResource(recurso_imagen);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the count first; onStop then sees isPaused set and
        // leaves resumeOnStart false, so the user must press resume afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(M13.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo_send);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                M13.this.startActivity(myIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40,000 ms countdown and a progress divisor of 400.
        duration = Integer.parseInt("40");

        ImageView help = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the count, then passes this activity to DC1ActM2.
        help.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DC1ActM2 dfin = new DC1ActM2(M13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner stays hidden whatever the
        // biyearly and yearly flags hold, and if it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView retormar = findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining; onStart also triggers this by a synthetic
        // click after the app returns to the foreground.
        retormar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milllis = timeRemaining;
                // Cancelling the previous timer first keeps two timers from ticking and updating
                // the label at once.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                CountDownTimer countDownTimer = new CountDownTimer(milllis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and the last ticks reach 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                activeTimer = countDownTimer;

                // anuncia por voz que se reanuda el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    final String empezar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empezar);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        // Only the flag stops the count: the live timer notices it and cancels itself within one
        // 100 ms tick, and timeRemaining keeps the last value shown.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // anuncia por voz la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausada = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausada);
                }
                isPaused = true;
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops, and onStop will not mark the
                // count for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String siguiente = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                // Moving to P13 with transition 0,0 turns off the change animation, and finish
                // drops this screen from the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                M13.this.startActivity(intent);
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(M13.this, P14.class);
                M13.this.startActivity(intent);
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object shows it straight away; the count stays paused until
                // the user presses resume.
                DialogCerrarRutina dialogmen = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT,shareBody);

                M13.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // The progress bar and label must be assigned before the first timer starts, because
        // onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the falling progress value drains the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, ticking every 100 ms; this body matches the resume timer.
        long milllis = (duration * 1000);
        CountDownTimer countDownTimer = new CountDownTimer(milllis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();
        activeTimer = countDownTimer;

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested so that one can be ready the
        // next time.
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
        gifImageView.startAnimation();
        // Clearing the flag before the click keeps a later start from resuming twice; the click
        // restarts the timer and announces the resume aloud.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            activeTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogmen = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from whichever timer reaches zero; it chains to P14 exactly as the right arrow does,
     * plus an optional whistle.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick may have left it at 1 or higher (e.g. 400–799 ms
        // remaining gives 1).
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(siguiente);
        }

        Intent intent = new Intent(this, P14.class);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }
    /**
     * Builds a request that marks DEVICE_ID as a test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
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
     * Each call builds a new request with the same test device marker; it is called once from
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * A modal confirm dialog with three buttons. Only "salir" leaves the routine; the close icon
     * and "continuar" just dismiss it and leave the count paused.
     */
    private class  DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it, with the same effect as
            // continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C1ActM2 and shows the interstitial unless the monthly flag is set;
                    // this activity is then finished.
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                    // As with the banner, only the monthly flag decides: if it is false the
                    // interstitial is shown, and if it is true the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish means onStop will not mark the count for
                    // resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the countdown starts again only when the user presses
            // resume.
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
