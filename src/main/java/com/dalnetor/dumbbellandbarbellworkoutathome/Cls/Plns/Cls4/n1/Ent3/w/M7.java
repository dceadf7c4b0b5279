/*
 * Runs one timed exercise of a tabata-style routine. It plays the exercise GIF from the app
 * assets, counts down a fixed interval on a text view and a progress bar, and then plays an
 * optional whistle, speaks the next exercise and replaces itself with P15. The countdown is a
 * CountDownTimer whose tick callback reads the shared isPaused and isCanceled flags and cancels
 * itself when either is set, while timeRemaining records the last tick so the continue button can
 * start a new timer from there. The pause, info, share and close buttons and the back key set
 * isPaused and stop the GIF; left and right set both flags and move to P7 or P15. Subscription
 * flags in a private preference file decide whether the bottom banner loads and whether an
 * interstitial is shown on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by every tick of the current timer; once true, the timer cancels itself on its next
     * tick and stays stopped until the continue button clears the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, or the leave button in the dialog) so a timer
     * still ticking after finish() cancels itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * In milliseconds, as last reported by onTick; the continue button starts its new timer from
     * this value, e.g. 12300 after pausing with 12.3 s left.
     */
    private long timeRemaining = 0;  // Remaining time of the current countdown
    private CountDownTimer countDownTimer;
    /**
     * True between an onStop that cut off a running countdown and the next onStart, which clears
     * it before resuming.
     */
    private boolean resumeOnStart = false;

    /**
     * Interval length in seconds; the timers run for duration * 1000 ms and use duration * 10 as
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Loaded in onCreate and reloaded after each close; shown only from the dialog's leave button
     * when the monthly subscription flag is false.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID="TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Texts and asset names of the current exercise, set once in onCreate; ejercicioNext is the
     * spoken name of the exercise that follows.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases4Nivel1Entreno3(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejercicioNext = getResources().getString(R.string.z37);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Initialize the GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is ignored and the view shows no
        // animation; the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // setBytes takes the whole file as one array, so the stream is read to its end first.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies captured by the anonymous info listener below and sent as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The countdown stays paused on return from the detail screen, because onStop sees
                // isPaused already set and leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused =true;;
                Intent intent =new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });





        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20, so each interval lasts 20 s (20000 ms).
        duration = Integer.parseInt("20");  // Define the duration of your tabata interval



        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and the banner is loaded only when it is false.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                // Resumes after a pause: clears both flags, then starts a fresh timer of
                // timeRemaining ms because the old one cancelled itself on a tick.
                gifImageView.startAnimation();

                isPaused = false;   // Set the paused state to false
                isCanceled = false; // Set the canceled state to false
                long durationTemp = timeRemaining;  // Set the duration to the remaining time
                // If continue is pressed while a countdown is still running, both flags are false,
                // so without this cancel two timers would tick and both would call
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationTemp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();  // If paused or canceled, cancel the timer
                        }  else {

                            // Integer division drops the fraction, e.g. 14999 ms shows "14".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 15000 ms left gives 75 and
                            // 19900 ms gives 99.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // Continuously update the remaining time

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" key was never saved.
                boolean isVoz = sharedPref.getBoolean("voz",true);
                if(isVoz) {
                    String sn_texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_texto);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                boolean isVoz = sharedPref.getBoolean("voz",true);
                if(isVoz) {
                    String sn_texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_texto);
                }
                // The running timer sees this on its next tick, at most about 100 ms later, and
                // cancels itself; timeRemaining keeps the value from the last tick before that.
                isPaused = true;  // Set the paused state to true
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Setting both flags makes the timer cancel itself on its next tick instead of
                // running on after finish().
                isPaused = true;  // Set the paused state to true
                isCanceled = true;

                boolean isVoz = sharedPref.getBoolean("voz",true);
                if(isVoz) {
                    String sn_texto = getResources().getString(R.string.pausa);
                    sn_texto +=  ejercicioName;
                    ttsManager.initQueue(sn_texto);
                }
                // Moves back to P7; the zero transition swaps screens without animation and
                // finish() drops this one from the back stack.
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                isPaused = true;  // Set the paused state to true
                isCanceled = true;

                boolean isVoz = sharedPref.getBoolean("voz",true);
                if(isVoz) {
                    String sn_texto = getResources().getString(R.string.pausa);
                    sn_texto +=  ejercicioNext;
                    ttsManager.initQueue(sn_texto);
                }
                // Skips forward to P15, the same screen onCountdownFinish opens when the interval
                // runs out.
                Intent i = new Intent(M7.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Constructing the dialog shows it; the countdown pauses through isPaused and
                // stays paused after the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused =true;





            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused =true;

                // Sends a plain-text link through the system chooser; the countdown stays paused
                // when the user comes back.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Rotate the progressBar by 180 degrees.
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The click listeners above use ttsManager; it is created here, before onCreate returns
        // and any click can be delivered.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown starts at once with the full 20000 ms and a 100 ms tick; its
        // callbacks match those of the continue button's timer.
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();  // If paused or canceled, cancel the timer
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Continuously update the remaining time

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Initialize the Interstitial Ad
        mInterstitialAd=new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a later leave can show a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue listener, so resuming restarts from timeRemaining and
        // speaks the continue prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is interrupted; if the user already paused or the screen is
        // being left, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pause the animation when the activity is stopped
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Super is not called, so back never closes the screen directly; the dialog's leave button
        // does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Called from the timer's onFinish; it ends this screen like the right button but also plays
     * the whistle when "pito" is on (default true).
     */
    private void onCountdownFinish() {
        // Set the progress to zero as the countdown has finished
        progressBar.setProgress(0);
        boolean isPitoOn = sharedPref.getBoolean("pito", true);
        if (isPitoOn) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isVoz = sharedPref.getBoolean("voz",true);
        if(isVoz) {
            // The spoken text is the pausa string followed directly by the next exercise name.
            String sn_texto = getResources().getString(R.string.pausa);
            sn_texto +=  ejercicioNext;
            ttsManager.initQueue(sn_texto);
        }
        startActivity(new Intent(M7.this,P15.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Preference file, separate from the default preferences in sharedPref, that holds the
     * subscription flags.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //method to retrieve subscribed items from preference
    public boolean getSubscribeItemValueFromPref(String itemName)  {

        // Never-saved items read as false, so ads are shown until a flag is stored as true.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    //method to save subscribed items to preference
    public void saveSubscribeItemValueToPref(String itemName, boolean value )  {
        // commit() writes synchronously before returning; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private void setUpBottomBanner(){
        // set up bottom banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner request lists DEVICE_ID as a test device; the listener callbacks below are
        // empty.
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
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses in the background and is
        // released on destroy.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial(){
        AdRequest adRequest= new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so creating an instance is all callers do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Must run before setContentView; Android rejects window features requested after
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, then
                    // C4N1E3 is started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E3.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        // onEnd Show Ad
                        mInterstitialAd.show();
                    }
                    // Keeps the countdown from running on behind the closing screen.
                    isCanceled = true;


                }
            });

            // Only dismisses; the countdown remains paused until the continue button on the screen
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
