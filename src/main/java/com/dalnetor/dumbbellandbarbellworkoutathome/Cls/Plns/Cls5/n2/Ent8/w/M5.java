/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a GIF read from assets
 * and a 30-second countdown with a progress bar, then opens the next step when time runs out. The
 * flags isPaused and isCanceled are shared by the buttons, the lifecycle callbacks and the timer's
 * tick callback. Pausing only sets a flag; the next tick then cancels the timer, and timeRemaining
 * keeps the value from the last tick. Continuing builds a new timer from timeRemaining.
 * Subscription flags kept in a private preferences file decide whether ads are shown, while voice
 * prompts and the whistle follow the default preferences "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; the left and right arrows and the end of the countdown lead to the
 * neighbouring steps P5 and P6.
 */
public class M5 extends AppCompatActivity{

    /**
     * Passed to every AdRequest built here through addTestDevice.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for "voz" and "pito".
     */
    public static final String PREF_FILE="MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value, so changing
     * it rescales both.
     */
    private int duration;
    private TTSManager ttsManager =null;
    /**
     * Set by pause, close, info, share and navigation actions; a running timer checks it on each
     * tick and stops itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; like isPaused, it makes the next tick cancel the timer,
     * and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it by simulating a tap
     * on the continue button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String EjercicioName,Ejerciciodesc,EjercicioNext,EjercicioGif,EjercicioVideo;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from the private preferences file; a key that was never stored
     * reads as false, which means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_key)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribe_key,false);
    }

    public void saveSubscribeItemValueToPref(String subscribe_key,boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk by the time this method returns.
        editor.putBoolean(subscribe_key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused=true;
                // Constructing the info dialog is the only step here; the countdown stays paused
                // until the user presses continue.
                new DialogInfoClases5Nivel2Entreno8(M5.this);
            }
        });

        EjercicioName = getResources().getString(R.string.z38);
        Ejerciciodesc = getResources().getString(R.string.Desc_z38);
        EjercicioGif ="z38.gif";
        EjercicioVideo ="8XToAM3I8YE";
        EjercicioNext = getResources().getString(R.string.z73);

        ImageView imagenVideo=(ImageView)findViewById(R.id.image);
        imagenVideo.setImageResource(R.drawable.clases_05);

        TextView Titulo = (TextView)findViewById(R.id.titulo);
        Titulo.setText(EjercicioName);

        //GIF image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF asset is read into memory before the view gets it. On IOException the
            // view is left without an image and the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(EjercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, because the anonymous listener below can only capture effectively final
        // locals.
        final String title = EjercicioName;
        final String desc = Ejerciciodesc;
        final String gif = EjercicioGif;
        final String video = EjercicioVideo;

        ImageView Iconejer = (ImageView) findViewById(R.id.ejer5);
        Iconejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout acercade = (LinearLayout) findViewById(R.id.info);
        acercade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the detail screen with the title, the description, the GIF asset name and
                // the video id. The countdown is left paused here; onStop will not schedule a
                // resume because isPaused is already true.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Seven exercise icons of the shared layout are not used by this step and are hidden.
        ImageView Iconejer1 = (ImageView) findViewById(R.id.ejer9);
        Iconejer1.setVisibility(View.GONE);
        ImageView Iconejer2 = (ImageView) findViewById(R.id.ejer10);
        Iconejer2.setVisibility(View.GONE);
        ImageView Iconejer3 = (ImageView) findViewById(R.id.ejer11);
        Iconejer3.setVisibility(View.GONE);
        ImageView Iconejer4 = (ImageView) findViewById(R.id.ejer12);
        Iconejer4.setVisibility(View.GONE);
        ImageView Iconejer5 = (ImageView) findViewById(R.id.ejer13);
        Iconejer5.setVisibility(View.GONE);
        ImageView Iconejer6 = (ImageView) findViewById(R.id.ejer14);
        Iconejer6.setVisibility(View.GONE);
        ImageView Iconejer7 = (ImageView) findViewById(R.id.ejer15);
        Iconejer7.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 30 seconds; the first timer below runs for 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is stored as true, and it is loaded only in
        // the else branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();//show admob
        }

        ImageView startTimerButton = (ImageView) findViewById(R.id.continuar);
        startTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Resumes from the last recorded tick. Example: paused at 12345 ms, so the new
                // timer runs 12345 ms and the display shows 12.
                long startTime = timeRemaining;
                // Cancels the previous timer so that two timers never tick into the same views.
                // This also matters when continue is pressed while the timer is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to the 0..100 range of the full duration:
                            // with duration 30 the divisor is 300, so 30000 ms gives 100 and 15000
                            // ms gives 50.
                            final int progressInt = (int) (millisUntilFinished /  (duration * 10));
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees a pause or cancel stops the timer without touching
                            // timeRemaining, which keeps the resume point.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when "voz" was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView Pause = (ImageView) findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause; the timer stops at its next 100 ms tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the screen is finished so that the running timer
                // cancels itself instead of firing onCountdownFinish and opening P6 as well.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String textnext =EjercicioName;
                    // The spoken prompt joins the pause string and the exercise name with no
                    // separator between them.
                    ttsManager.initQueue(text+textnext);
                }
                // Opens the previous step without an animation and closes this screen, so the back
                // stack does not grow with each step.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skipTimerButton2 = (ImageView) findViewById(R.id.right);
        skipTimerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cancel sequence as the left arrow, but it announces and opens the next
                // step, P6, which matches what happens at the end of the countdown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String textnext =EjercicioNext;
                    ttsManager.initQueue(text+textnext);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Pauses the exercise and offers the store link through the system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views and the TTS manager are assigned before the first timer starts, because its
        // tick callback uses them at once.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int DURATION = duration * 1000;

        // First run of the countdown, started as soon as the screen is created. Its ticks follow
        // the same pause and cancel rules as the timer built by the continue button.
        countDownTimer = new CountDownTimer(DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progressInt = (int) (millisUntilFinished /  (duration * 10));
                    progressBar.setProgress(progressInt);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is loaded so that a later show() has an
        // ad ready.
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
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that resuming after the app returns follows
            // the same path as a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume; one the user
        // paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation through the
        // close dialog.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Called when a timer reaches zero: it clears the bar, plays the optional whistle, announces
     * the next exercise and moves to P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            final String text = getResources().getString(R.string.pausa);
            final String textnext =EjercicioNext;
            ttsManager.initQueue(text+textnext);
        }
        Intent intent = new Intent(M5.this,P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; it is called only when the monthly subscription flag is false.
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
    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle forwards are guarded so that they are skipped if no banner view was
        // found.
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
     * Builds a new request for each load, tagged with the same test device as the banner.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown from the constructor, so
     * creating an instance is enough.
     */
    private  class  DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it; like the close and continue buttons,
            // this leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button)dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this activity and the ones below it in the task, then opens C5N2E8.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else
                    {
                        // The interstitial is shown only when the monthly flag is false; show() is
                        // called without checking that an ad has finished loading.
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still ticking, so that its finish does not open P6
                    // after the user has left.
                    isCanceled=true;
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
}
