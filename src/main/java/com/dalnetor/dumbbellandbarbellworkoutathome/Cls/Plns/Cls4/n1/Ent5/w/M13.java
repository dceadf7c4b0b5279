/*
 * Runs one timed exercise step of a workout. It shows the exercise's title and animated GIF,
 * counts down 40 seconds with a number and a progress bar, and then opens the next step's screen.
 * onCreate wires every button and starts the first countdown. Buttons, dialogs and lifecycle
 * callbacks stop the countdown by setting the shared isPaused and isCanceled flags, which each
 * timer tick checks. Pausing leaves the last remaining time in timeRemaining, and the play button
 * builds a new timer from it. Spoken cues and a whistle follow the "voz" and "pito" settings, and
 * ads are shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built here through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Opens the subscription preferences in mode 0, that is private to the app, on each call;
     * nothing is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default app preferences, read on each use for the "voz" and "pito" switches; both default to
     * true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise; the running timer reads it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and by the exit choice, so a timer still ticking while the screen
     * closes stops instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; the play button restarts the countdown from
     * this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes just in that case
     * and not after a manual pause.
     */
    private boolean resumeOnStart = false;



    /**
     * Exercise length in seconds, also used to scale the progress bar in each tick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* INFO DIALOG */
        ImageView b = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the countdown before showing the info dialog; the countdown
        // resumes only through the play button.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(M13.this);
            }
        });
        /*DATOS EJERCICIO INICIAL*/
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo= "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        /*IMAGEN*/
        ImageView MyImageView = (ImageView)this.findViewById(R.id.image);
        MyImageView.setImageResource(R.drawable.clases_04);

        /*TITULO*/
        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        /*GIF*/

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Load the gif from the assets; a missing file is ignored.
        try
        {
            // Reads the whole asset into memory because the GIF view takes raw bytes; if the asset
            // cannot be opened, the catch leaves the view empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {  }

        /*INFO*/
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView MyImageViewInfo = (ImageView)this.findViewById(R.id.ejer13);
        MyImageViewInfo.setImageResource(R.drawable.ic_tool_8);

        // Captures the step's data in final locals so the click listener can send them as extras
        // to the detail screen.
        LinearLayout LinImgText = findViewById(R.id.info);
        LinImgText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        } );
        /****************************TIMER_COUNT************************************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string, so it must stay a plain integer; "40" gives a 40 000 ms countdown
        // below.
        final String durationString = "40";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // inside it only hide it again. If the monthly flag is false, the banner is loaded
        // whatever the other flags hold.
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

        //BOTON PLAY
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        // Resumes after a pause by clearing both flags and starting a fresh timer from
        // timeRemaining, since a cancelled timer is not restarted. onStart also triggers this
        // through performClick.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisUntilFinished = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels any older timer first, so two timers never update the same views;
                    // repeated taps restart from the same remaining time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time onto the progress bar: with duration 40 the
                            // divisor is 400, so 40 000 ms gives 100, 20 000 ms gives 50 and 399
                            // ms gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Only the resume path speaks a cue; the first countdown in onCreate starts
                // silently.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuarSound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarSound);
                }
            }
        });

        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the animation and raises the flag; the timer itself is cancelled on its next
        // tick, at most about 100 ms later, and timeRemaining keeps that tick's value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaSound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaSound);
                }
                isPaused = true;

            }
        });

        //FLECHA IZQUIERDA
        ImageView previos = (ImageView) findViewById(R.id.left);
        // Goes back to the step before this one. Both flags are set first so the running timer
        // cancels itself instead of reaching onFinish and opening the next step as well.
        previos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(pausa + nameEjercicio);
                }
                // Zero animation ids make the switch between steps instant, and finish removes
                // this screen so steps do not pile up on the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FLECHA DERECHA
        ImageView forward = (ImageView) findViewById(R.id.right);
        // Skips to the next step in the same way as a finished countdown, but without the whistle.
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nameEjercicio);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown before the pause is set; cancelling the dialog does not resume the
        // countdown, which needs the play button.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before opening the share chooser, so the countdown does not run on behind it.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //ProgressBar Main
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the fill shrinks from the opposite end as the
        // progress value falls toward 0.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // Created after every listener is wired but before any click can run, so the listeners can
        // use it without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds: 40 × 1000 = 40 000. The first timer ticks every 100 ms with the
        // same pause check as the resume timer.
        final long millisInFuture = (long) (duration * 1000);

        // Countdown with a tick every 100 ms
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 20 999 ms left shows "20".
                    textView.setText("" + millisUntilFinished / 1000);

                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

            /****************************************************************************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and loaded again each time it closes, so a loaded ad is
        // usually ready when the user leaves through the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop halted, each time the screen becomes visible.
        gifImageView.startAnimation();
        // Cleared before the simulated click, so the resume runs once per interruption and is not
        // repeated on later starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused or cancelled
        // by the user stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the same exit dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog as a side effect of construction; the created object is
     * never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activityContext) {

            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Ends the whole workout: finishAffinity closes this task's activities, then the
            // workout's entry screen is started fresh.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    /*SALIR*/
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N1E5.class);
                    startActivity(intent);


                    /*ANUNCIO PARA NO SUSCRITOS*/
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        // This branch only reads the other flags, so any user with the monthly
                        // flag set skips the interstitial.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Shown only when the monthly flag is false; it relies on the load started
                        // in onCreate or after the last close.
                        mInterstitialAd.show();
                    }



                    // Set after finishing, so a timer tick that arrives before teardown cancels
                    // instead of touching the closing views.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish, which the running timer gets only when no pause or
     * cancel stopped it first. It clears the bar, plays the cues, and replaces this screen with
     * the next step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle and voice are independent settings, so either, both or neither can play.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // The pause phrase is joined directly to the next exercise's name, so any spacing must
        // come from the string resources.
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String nameEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nameEjercicio);
        }

        Intent intent = new Intent(this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Called only when the monthly subscription flag is false. The listener callbacks are empty,
     * so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The null check matters because onResume runs after onCreate, and the banner field is
     * assigned partway through it.
     */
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

    /**
     * Releases the banner's resources; the interstitial and TTS helper are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a new request on each call; both onCreate and the interstitial's close callback call
     * this.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
