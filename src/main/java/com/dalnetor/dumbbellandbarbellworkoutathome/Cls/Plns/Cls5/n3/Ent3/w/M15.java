/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets, and a 20-second countdown drawn on a circular progress bar and a text view. The
 * pause, resume, info, share and exit controls work through the shared isPaused, isCanceled and
 * timeRemaining fields. Every timer tick checks the two flags and saves the time left, so a
 * resumed timer can restart from that point. When the countdown ends, a whistle and a spoken cue
 * play, depending on the "pito" and "voz" settings in the default preferences. Subscription flags
 * read from a separate preference file decide whether the bottom banner is loaded and whether an
 * interstitial ad is shown when the routine is abandoned.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15  extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file that holds the subscription booleans, kept apart from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE ="MyPrfDB";
    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also part of the progress divisor (duration * 10), so it
     * must not be zero.
     */
    private int duration;
    /**
     * Created near the end of onCreate; the click handlers that speak only use it after onCreate
     * has returned.
     */
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Both flags are checked on every tick, and either one makes the running timer cancel itself.
     * The resume button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which the resume button uses to start a new timer. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0L;
    /**
     * Holds only the most recent timer; resume cancels it before replacing it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set once in onCreate, then sent to the detail screen and spoken when leaving for the
     * previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }
    /**
     * commit writes synchronously, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and, through isPaused, stops the countdown
                // at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // The GIF is loaded by this file name from the assets folder; the video string is only
        // passed on to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory before handing the bytes to the GIF view.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without its animation if the asset can't be read
        }

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Re-reads the default preferences, the same store that onCreate assigns.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;



                // Opens the detail screen with the title, description, GIF asset name and video
                // identifier as extras under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView tool = (ImageView) findViewById(R.id.ejer8);
        tool.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length: it parses to 20, which gives a 20000 ms countdown below.
        String savedDuration = "20";

        duration = Integer.parseInt(savedDuration);


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same visibility; otherwise a banner ad is
        // requested.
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

        //===================================	Contrador Timer a Reversa  ===========================================//

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancelling the earlier timer keeps two timers from ticking and writing
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the time saved at the last tick before the pause. For example,
                // pausing with 12400 ms left resumes with 12400 ms, which shows 12 and a progress
                // of 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused or canceled
                        if (isPaused || isCanceled) {
                            // Returning before the update leaves timeRemaining at the value stored
                            // on the previous tick, which is the value resume reads.
                            cancel(); // Cancel the timer
                            return;
                        }

                        // Update the text view and progress bar
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Scales the milliseconds left to a percentage of the full duration. With
                        // duration 20 the divisor is 200, so 20000 ms gives 100 and 5000 ms gives
                        // 25.
                        int Progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(Progress);

                        // Store the remaining time
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken cues are on unless "voz" has been saved as false.
                if (sharedPref.getBoolean("voz", true)){

                    String FlechaAbajo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(FlechaAbajo);
                }
            }
        });


        //===================================	Contrador Timer a Reversa Fin  =======================================//



        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){

                    String FlechaArriba = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(FlechaArriba);
                }

                // Only the flag is set here; the timer stops itself on its next tick, at most one
                // 100 ms interval later.
                isPaused = true;


            }
        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the countdown before this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String FlechaIzzquierda = getResources().getString(R.string.pausa);
                    String FlechaIzquiera_Nombre_Ejercicio = ejercicioName;
                    // The exercise name is appended straight after the pause phrase, with no
                    // separator.
                    ttsManager.initQueue(FlechaIzzquierda + FlechaIzquiera_Nombre_Ejercicio);
                }



                // Moves to the P15 screen with no transition animation and finishes this one, so
                // Back does not return to it.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);
        // Hidden, so this screen offers no forward navigation.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the GIF and countdown are
                // paused while it is open.
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text through the system chooser after pausing the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        //===================================	Barra Circular Temp	 ==================================//

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the circular bar half a turn, so its fill is drawn from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Set up before the first countdown starts, since onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // 20 seconds times 1000 gives 20000 ms, with a tick every 100 ms.
        long timer = duration * 1000;

        // Uses the same tick logic as the resume timer, so both must be changed together if the
        // progress formula changes.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer
                    return;
                }

                // Update the text view and progress bar
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int Progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(Progress);

                // Store the remaining time
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //===================================	Barra Circular Fin Temp	  =============================//

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //============================== interstitialAd ==================================================//
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the routine is exited.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is assigned in onCreate, which runs before onStart.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers. It resets the bar to 0 and shows the end text, then plays the whistle
     * and the spoken cue when their settings allow; both settings default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            String FlechaFin = getResources().getString(R.string.end);
            ttsManager.initQueue(FlechaFin);
        }
    }

    /**
     * Requests a banner with DEVICE_ID marked as a test device; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's resume and pause in step with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is assigned in onCreate, so it is cancelled here without a null check.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call, since a loaded interstitial is used up once shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //============================================		 Dialog Close padre ========================================//

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Builds an untitled dialog with a transparent window background, so only the layout's
            // own shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalidaRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalidaRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears this task's activity stack, then opens the C5N3E3 screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E3.class);
                    startActivity(intent);

                // Only the monthly flag decides here: when it is false the interstitial is shown,
                // and when it is true no ad is shown.
                if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }else {
                    mInterstitialAd.show();
                }

                    // Marks the countdown as canceled, so its next tick stops it.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //============================================		Dialog Close padre Fin ====================================//

}
