/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, image and an
 * animated GIF read from assets, then counts down a fixed duration with a progress bar and the
 * remaining seconds. One countdown timer at a time is driven by the shared flags isPaused and
 * isCanceled. Pausing lets the next tick cancel the timer while timeRemaining keeps its place, and
 * the continue button builds a fresh timer from that value. At zero, or when the user taps next or
 * previous, the screen may speak a cue through TTSManager and then replaces itself with the
 * neighbouring activity; ads appear unless a subscription flag is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, before any click listener can fire, because listeners only
     * run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and navigation actions. The running timer checks it on
     * its next tick and cancels itself, so the views stop updating from then on.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine, so a still-running timer stops
     * instead of updating views or finishing the screen. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button restarts the countdown
     * from this value; it is 0 until a tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    //Shared Preferances
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer and by 10 as the divisor
     * that turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Start Shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; the subscription checks read from this same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // Falls back to false when the key was never stored, so a fresh install counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously and returns only after the value is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Save a Preference names PREF_FILE
    public static final String PREF_FILE = "MyPrfDB";
    //End Shared Preference

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Restrict screen rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and pauses the countdown before the info dialog opens.
                // Nothing here resumes them, so the user has to tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(M9.this);

            }
        });

        //Nombre del Ejercicio
        ejercicioName = getResources().getString(R.string.z32);
        //Descripcion del Ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        //Nombre del GIF, con terminación .GIF
        ejercicioGif ="z32.gif";
        //Link del video, sin el enlace general, solo el código
        ejercicioVideo = "PCZJbQdYpsI";
        //Ejercicio Siguiente
        ejercicioNext = getResources().getString(R.string.z64);
        //Imagen del Ejercicio
        ImageView xtraWideCardImageView;
        xtraWideCardImageView = (ImageView) findViewById(R.id.image);
        xtraWideCardImageView.setImageResource(R.drawable.clases_04);
        //Nombre del Ejercicio
        TextView tvItemTitle = (TextView) findViewById(R.id.titulo);
        tvItemTitle.setText(ejercicioName);
        //Abrir GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because GifImageView takes its frames as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the screen still works, just without animation
        }
        // Copied into final locals so the click listener below captures fixed values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise details screen receives the title, description, GIF asset name and
                // video code as extras.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // This screen uses only one exercise icon, so the other icon slots of the shared layout
        // are hidden.
        ImageView second = (ImageView) findViewById(R.id.ejer11);
        second.setVisibility(View.GONE);
        ImageView trid = (ImageView) findViewById(R.id.ejer12);
        trid.setVisibility(View.GONE);
        ImageView fourt = (ImageView) findViewById(R.id.ejer13);
        fourt.setVisibility(View.GONE);
        ImageView fif = (ImageView) findViewById(R.id.ejer14);
        fif.setVisibility(View.GONE);
        ImageView sixt = (ImageView) findViewById(R.id.ejer15);
        sixt.setVisibility(View.GONE);

        //Default shared preferences (voice and whistle settings)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //store the time in the viarable intTiempo
        int intTiempo = Integer.parseInt("50");
        // The exercise lasts 50 seconds.
        duration = intTiempo;




        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

        }
        else
        {
            setUpBottomBanner();
        }









        //***************************************BOTÓN CONTINUAR********************************//
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Capture button clicks
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;  // Reset the cancel flag

                // A local copy, so the new timer starts from the value saved by the last running
                // tick rather than from the full duration.
                long timeRemaining = M9.this.timeRemaining;

                // Cancels a timer that may still be alive, so two timers never tick together and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Integer progress from 0 to 100. With duration 50 the divisor is 500,
                            // so 50000 ms gives 100 and 25000 ms gives 50.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            M9.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel stops this timer at its next tick, and
                            // timeRemaining keeps the last running value.
                            cancel();
                        }
                    }


                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the voz setting was never stored.
                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //***************************************BOTÓN PAUSA********************************//
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Capture button clicks
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
                // The timer is not cancelled here directly; the flag makes its next tick cancel
                // it.
                isPaused = true;
            }

        });

        //***************************************BOTÓN ZURÜCK********************************//
        ImageView left = (ImageView)findViewById(R.id.left);
        // Capture button clicks
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both flags stop the current timer at its next tick, so it cannot call
                // onCountdownFinish after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String voz = ejercicioName;
                    ttsManager.initQueue(pausa + voz);
                }

                // Goes back to the previous exercise screen.
                Intent left = new Intent(M9.this, P9.class);
                // Start the Intent
                startActivity(left);

                // Zero enter and exit animations make the move between exercises appear instant.
                overridePendingTransition(0,0);
                finish();

            }

        });
        //***************************************BOTÓN WEITER********************************//
        ImageView right = (ImageView)findViewById(R.id.right);
        // Capture button clicks
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String voz = ejercicioNext;
                    ttsManager.initQueue(pausa + voz);
                }

                // This is the same screen that the countdown opens on its own in
                // onCountdownFinish.
                Intent rigth = new Intent(M9.this, P15.class);
                // Start the Intent
                startActivity(rigth);

                overridePendingTransition(0,0);
                finish();

            }

        });

        //***************************************BOTÓN SALIR********************************//
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back and close share this path: the routine is not left directly, the timer is
                // paused and a confirmation dialog decides.
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //***************************************BOTÓN SHARE********************************//
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });






        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees while the progress value falls from 100 toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 50 seconds this gives 50000 ms, counted down in ticks of 100 ms.
        long duracion = duration * 1000;


        // First run of the countdown from the full duration. The continue button later replaces it
        // with a timer that starts from timeRemaining.
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        //Prepare the Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {

            // Loads a fresh ad each time one is closed, so another can be shown on a later exit.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load at once, so an ad can be ready by the time the user leaves the
        // routine.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the timer, the animation and
            // the voice cue follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resumption. One the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it pauses and asks for confirmation first.
        new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called by either timer when it reaches zero. It empties the bar, may whistle and speak the
     * next exercise, then moves to the following screen.
     */
    private void onCountdownFinish() {

        // Set the progress bar to 0
        progressBar.setProgress(0);
        // Start the next activity
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String pausa = getResources().getString(R.string.pausa);
            String voz = ejercicioNext;
            ttsManager.initQueue(pausa + voz);
        }
        Intent right = new Intent(M9.this, P15.class);
        // Start the Intent
        startActivity(right);

        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {

        // Each banner request carries the test device ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        //Prepare the banner ad listener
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
        // The banner follows the activity lifecycle: it is paused, resumed and destroyed together
        // with the activity, even when it is hidden for subscribers.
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

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Start dialog to close the routine
    private class DialogCerrarRutina {

        /**
         * Constructing this helper shows the dialog at once; no caller keeps the instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The countdown stays
            // paused until the continue button on the main screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity finishes this activity and those beneath it with the same
                    // affinity before the C4N3E2 screen opens, so back does not return into the
                    // workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));
                    // check if item purchased or not
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {


                    }
                    else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                    {

                    }
                    else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    {

                    }
                    else
                    {
                        // Only users with none of the three subscription flags get the
                        // interstitial.
                        mInterstitialAd.show();
                    }

                    // Stops any timer tick that still arrives while the activity is finishing, so
                    // it cannot run onCountdownFinish.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //End dialog to close the routine




}
