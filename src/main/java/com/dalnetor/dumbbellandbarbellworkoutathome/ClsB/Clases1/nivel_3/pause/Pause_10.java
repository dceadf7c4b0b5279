/*
 * Runs a 90-second rest countdown before the next exercise of a giant set, showing that exercise's
 * name, GIF and info link, with pause, continue, skip, share and close controls. onCreate hides
 * the banner ad or loads it, depending on subscription flags in a private preferences file, then
 * starts a timer that updates a seconds label and a progress bar every 100 ms. When the timer
 * finishes, it whistles and speaks according to the default preferences and opens MainActivity10.
 * The timer callbacks, buttons and lifecycle methods coordinate through isPaused, isCanceled and
 * timeRemaining. Setting either flag makes the next tick cancel the timer, and continue builds a
 * new timer from timeRemaining. onStop and onStart use resumeOnStart so that a countdown halted by
 * leaving the screen resumes when the user comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity{


    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file (mode 0) that holds the subscription booleans. It is
     * separate from the default preferences, which hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick: while either flag is true, the next tick cancels the running timer
     * instead of updating the views, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisecond count reported by a running tick; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The name of the previous exercise, spoken when the left button goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m1_22);

        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        // Used both as the asset file name for this screen's GIF and as the "gif" extra sent to
        // the detail screen.
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed here, leaving the GIF view blank while the
        // rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The detail screen opens with the countdown halted. Because isPaused is already
                // true, onStop will not set resumeOnStart, so after returning the timer waits for
                // the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set GONE again. When the monthly flag is false, the banner loads whatever
        // the other flags hold.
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





        TextView textPausa20 = findViewById(R.id.textPausa);
        textPausa20.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 90, milles below is 90 * 1000 = 90000 ms.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the falling progress value visibly
        // drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int milles = duration * 1000;


        //BOTON DIALOGO INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog halts the countdown through isPaused; closing the dialog
                // does not resume it, which only the continue button does.
                new DialogInfoGiantSet(Pause_10.this);
            }
        });


        //CONTADOR
        countDownTimer = new CountDownTimer(milles, 100) {
            // Ticks arrive every 100 ms, the interval passed with milles to the timer that is
            // created and started right here.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds; for example, 89950 ms shows 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // Progress is a percentage of the full duration: millis / (90 * 10), so 90000
                    // ms gives 100, 45000 gives 50 and 900 gives 1.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // cancel is called on the timer itself, so a paused or skipped screen stops
                    // ticking; continue later builds a fresh timer.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the speech play unless
                // the user has switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back on the next screen does not return here.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR RUTINA
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves like the back key: it asks for confirmation in DialogCerrarRutina
                // and halts the countdown meanwhile.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice only when the "voz" preference allows it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is written only by running ticks, so the new timer covers what was
                // left at the last update (for example, 61200 ms shows 61 and 68% progress).
                long milles = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so that pressing continue while the
                    // countdown is already running does not leave two timers writing to the same
                    // views.
                    countDownTimer.cancel();
                }
                // This body duplicates the first timer's callbacks; any change to the tick or
                // finish behavior has to be made in both places.
                countDownTimer = new CountDownTimer(milles, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));



                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });
        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause halts the countdown through isPaused and announces it by voice when "voz"
                // allows; timeRemaining keeps the point at which to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //BOTON ATRAS/ADELANTE
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled marks the countdown as abandoned, so onStop will not arm
                // resumeOnStart for a screen that is leaving. finish closes only this activity,
                // leaving the rest of the back stack in place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //BOTON ATRAS/ADELANTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward goes straight to MainActivity10 without waiting for the
                // countdown and without the whistle that onFinish plays.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //ANUNCIO INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the interstitial is built with the
        // application context, not the activity.
        String unidad = this.getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(unidad);

        mInterstitialAd.isLoaded();
        // After each close, the listener requests a fresh ad, so a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Create a new ad request
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the screen; a countdown paused by onStop
        // resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which speaks the resume, restarts the GIF
            // and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resumption; one the user had already paused or
        // abandoned stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of relying on the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DIALOGO
    @Override
    public void onBackPressed() {
        // Instead of closing straight away, the back key opens the confirmation dialog and halts
        // the countdown.
        new Pause_10.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * An inner class, so its listeners can call startActivity, finish, the preference helpers and
     * mInterstitialAd on the enclosing activity; constructing it shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens the class list, shows the interstitial unless the monthly flag is set, and
            // cancels the countdown. The dialog is then dismissed and this activity finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish, so that the onStop which follows does not arm
                    // resumeOnStart.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Continuing only dismisses the dialog; the countdown stays paused, because
                    // the caller set isPaused, until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each call builds a new request and starts loading the next interstitial; it runs once in
        // onCreate and again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner(){
        // The banner listener callbacks are empty, so loading the banner has no further effect on
        // this screen.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when hidden, so it still receives resume, pause
        // and destroy calls; the null check covers only a failed lookup.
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


}
