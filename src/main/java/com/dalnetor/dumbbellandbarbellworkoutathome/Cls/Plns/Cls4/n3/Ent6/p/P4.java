/*
 * Runs one 40-second timed exercise step: it shows the exercise title and looping GIF, counts down
 * with a text timer and a progress bar, and on completion plays a whistle, speaks the exercise
 * name and moves on to M4. The shared flags isPaused and isCanceled drive the countdown: every
 * pause, dialog or navigation handler sets them, the running timer cancels itself on its next
 * tick, and the continue button builds a fresh timer from timeRemaining. onStop and onStart reuse
 * that same continue path through resumeOnStart, so a running countdown carries on after the
 * activity returns from the background. Subscription flags kept in a private preferences file
 * decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Default preferences, read only for the "pito" and "voz" switches; this is a different store
     * from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds; it sets the timer length and is also the scale for the
     * progress bar.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when the left button leaves this step, while ejercicioName is the
     * title and is spoken on finish and on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * Both timers test these flags on every tick and cancel themselves when either is true, so
     * setting a flag is how every handler stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer and the starting length of the next timer
     * built by the continue button; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a timer that the
     * stop interrupted.
     */
    private boolean resumeOnStart = false;

    /**
     * Builds an ad request marked with DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });

    }

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so this reader and the editor below open the same private file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE).edit();
    }
    /**
     * A key that was never saved reads as false, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before opening the info dialog makes the
                // countdown cancel itself on its next tick, so time does not run while the dialog
                // is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(P4.this);
            }
        });



        // Exercise data for this step; the GIF name is an asset file and the video string is
        // passed unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read whole from assets into a byte array and handed to the view; if the asset
        // cannot be opened the exception is swallowed and the view gets no frames.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);



        // Final copies so the anonymous listener below can send these values as the "titulo",
        // "desc", "gif" and "video" extras.
        final String titulo2=ejercicioName ;
        final String desc2 = ejercicioDesc ;
        final String gif2 = ejercicioGif ;
        final String video2 = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way; it resumes only through the
        // continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);


                startActivity(intent);
            }

        });

        // Ads Object
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and an ad is requested only when
        // it is false; the biyearly and yearly checks run only inside that true branch and leave
        // the banner hidden.
        boolean isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isAdRemoved){
            mBottomBanner.setVisibility(View.GONE);

            isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isAdRemoved){
                mBottomBanner.setVisibility(View.GONE);

                isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isAdRemoved){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }else{
            setUpBottomBanner();
        }



        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 40-second step, which gives millisInFuture = 40 * 1000 = 40000 below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);


        // Rotated 180 degrees so the bar is drawn from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // The first timer starts at once, with a 100 ms interval passed to the helper class.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

            @Override
            public void onTick(long millisUntilFinished) {
                // Updates the display only while running; after any handler sets a flag, the next
                // tick cancels this timer instead, leaving timeRemaining at its last value.
                if (!isPaused && !isCanceled) {

                    //Get remaining seconds
                    //1 - Convert in second
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //2 - Update progress bar
                    int progressnumbers = (int) (millisUntilFinished / ((duration * 10)));
                    // The value above is millis divided by duration * 10, which is a percentage of
                    // the full step: with 40 s the divisor is 400, so 40000 ms gives 100 and 30000
                    // ms gives 75.
                    progressBar.setProgress(progressnumbers);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();

                }
            }

            @Override
            public void onFinish() {

                // Both the whistle and the voice default to on when the switch has never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOutName = ejercicioName;
                    ttsManager.initQueue(speakOutName);
                }
                progressBar.setProgress(0);

                Intent intent1 = new Intent(P4.this, M4.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task, so the next step starts without earlier screens left behind.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the exit dialog and pauses; dismissing the dialog does not resume,
                // the user has to press continue.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, then sends the store link as plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume phrase when voice is on, restarts the GIF, clears
                // both flags and replaces the timer with one that runs for the remaining time.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOutName;
                    speakOutName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakOutName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last recorded remaining time; if no tick has run yet this is 0.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled before the field is replaced, so two timers never
                // update the view at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            //Get remaining seconds
                            //1 - Convert in second
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //2 - Update progress bar
                            int progressnumbers = (int) (millisUntilFinished / ((duration * 10)));
                            // The divisor still uses the full duration, so a restarted timer
                            // carries on from where the bar stopped: 12000 ms remaining gives
                            // 12000 / 400 = 30.
                            progressBar.setProgress(progressnumbers);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakOutName = ejercicioName;
                            ttsManager.initQueue(speakOutName);
                        }

                        progressBar.setProgress(0);

                        Intent intent1 = new Intent(P4.this, M4.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause does not cancel the timer directly; the running timer sees isPaused on its
                // next tick and cancels itself, and timeRemaining keeps its value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakOutName;
                    speakOutName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakOutName);
                }
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown before this screen finishes, so it cannot
                // reach onFinish and start M4 after the user has already moved to M3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakOutName = ejercicio0Name;
                    ttsManager.initQueue(speakOutName);
                }
                Intent myIntent = new Intent(P4.this, M3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of this step: it stops the countdown and goes straight to M4,
                // speaking the name that onFinish would have spoken.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakOutName = ejercicioName;
                    ttsManager.initQueue(speakOutName);
                }
                Intent myIntent = new Intent(P4.this, M4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // The interstitial is shown only from the exit dialog; it is loaded here once the activity
        // is created.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is requested, so a later show has an ad to display.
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
        // onStart also runs on first launch, when resumeOnStart is still false, so only the GIF is
        // started then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the continue button in code, so the restart follows the same
            // path as a manual resume, including the spoken phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; the X and
     * continue buttons only dismiss it and do not restart the countdown.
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
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving closes this activity and the ones beneath it in the task, then
                    // starts C4N3E6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E6.class));
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true the nested checks make no further change.
                    boolean isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isAdRemoved){

                        isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isAdRemoved){

                            isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isAdRemoved){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set after the exit so no timer tick can restart anything while the activity
                    // closes.
                    isCanceled = true;

                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving right away.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the field is set in onCreate, and the
        // check guards calls made before that.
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
     * Loads a new interstitial request marked with the same test device as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
