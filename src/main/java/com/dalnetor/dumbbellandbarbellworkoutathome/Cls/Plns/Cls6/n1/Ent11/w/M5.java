/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 35 seconds on a text timer and progress bar, and at the
 * end whistles, announces the next exercise and opens P6. The arrow buttons jump to P5 or P6
 * instead. The isPaused and isCanceled flags are shared by every handler and checked on each tick,
 * which cancels the timer; timeRemaining holds the last tick so the continue button can rebuild
 * the timer from there. onStop and onStart work as a pair to resume a countdown that was running
 * when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Created in onCreate and reloaded after every close; shown only from the exit dialog when the
     * monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Each call opens the file and returns a fresh editor, so changes persist only if the caller
     * commits them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the same value as MODE_PRIVATE, so this reads the same file the editor writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Get the boolean preference value stored under the subscription item key
     */
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never stored reads as false, so a missing subscription flag means ads are
        // shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Store the boolean preference value under the subscription item key
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length in seconds, used twice: multiplied by 1000 for the timer length and by 10 as the
     * progress divisor, so progress is the percent left, e.g. 17500 ms left of 35 s gives 17500 /
     * 350 = 50.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false; //boolean to check activity state
    /**
     * Updated on every tick while running; stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0; //Time remaining
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so a screen the user paused stays
     * paused on return.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Read by the click handlers; ejercicioNext is what gets announced when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Info = (ImageView)findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the timer cancel itself at its next
                // tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true ;
                new DialogInfoClases6Nivel1Entreno11(M5.this);
            }
        });

        ejercicioName = M5.this.getResources().getString(R.string.z43);
        ejercicioDesc = M5.this.getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = M5.this.getResources().getString(R.string.z49);

        ImageView mImage = (ImageView)findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_06);


        TextView mTitulo = (TextView)findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies of the exercise fields, sent to the detail screen under the keys "titulo",
        // "desc", "gif" and "video".
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView mEjer5 = (ImageView)findViewById(R.id.ejer5);
        mEjer5.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mInfo = (LinearLayout)findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent mInfoEjercicio = new Intent(M5.this, DetailActCls.class);
                mInfoEjercicio.putExtra("titulo", title);
                mInfoEjercicio.putExtra("desc",description);
                mInfoEjercicio.putExtra("gif",gifName);
                mInfoEjercicio.putExtra("video",videoId);
                startActivity(mInfoEjercicio);
            }
        });

        //preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, giving a timer of 35000 ms.
        duration = Integer.parseInt("35");

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // run only in that case and repeat the same hiding, so the banner loads only when the
        // monthly flag is false.
        if((getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)){

            mBottomBanner.setVisibility(View.GONE);

            if((getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)){
                mBottomBanner.setVisibility(View.GONE);

                if((getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }


        ImageView mCont = (ImageView)findViewById(R.id.continuar);
        mCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking and
                    // writing timeRemaining at once.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded tick, e.g. pausing at 20400 ms
                // resumes with 20400 ms left, shown as 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // The timer cancels itself from inside its tick once either flag is set,
                        // so pausing takes effect at the next 100 ms tick and leaves timeRemaining
                        // at the last running value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice prompts are on unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click handlers run only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView mPausa = (ImageView)findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause does not cancel the timer directly; the next tick sees isPaused and
                // cancels it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        ImageView mLeft = (ImageView)findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true ;
                // Setting both flags makes the old timer cancel at its next tick rather than keep
                // counting after this screen finishes.
                isCanceled = true ;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the R.string.pausa text joined directly to the current exercise
                    // name, with no separator added.
                    String sn_weiter = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName ;
                    ttsManager.initQueue(sn_weiter + ejercicio);
                }

                Intent p5 = new Intent(M5.this, P5.class);
                startActivity(p5);
                // Disabling the transition animation makes the swap between exercise screens
                // instant.
                overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        ImageView mRight = (ImageView)findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true ;
                isCanceled = true ;

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext ;
                    ttsManager.initQueue(sn_weiter + ejercicio);
                }

                Intent p6 = new Intent(M5.this, P6.class);
                startActivity(p6);
                overridePendingTransition(0, 0);
                M5.this.finish();

            }
        });


        ImageView mExit = (ImageView)findViewById(R.id.buttonClose);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; the dialog's continue button
                // only dismisses it, so the user must press the continue icon to resume.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });


        ImageView mShare = (ImageView)findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true ;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the first timer starts, so the finish handler can always use
        // it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 35 gives 35000.
        long runtime = duration * 1000;

        countDownTimer = new CountDownTimer(runtime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is discarded, and no ad has been requested at this point.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Requesting a new ad after each close keeps one ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which builds a timer from timeRemaining and speaks the
            // resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Constructing an instance builds and shows the exit dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog without changing the
            // flags, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens the plan screen for this routine before this activity
                    // finishes.
                    Intent pln = (new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                    startActivity(pln);

                    // The nested biyearly and yearly branches do nothing; only a false monthly
                    // flag leads to showing the interstitial.
                    if((getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)){

                        if((getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)){

                            if((getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)){
                                
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // With isPaused already true from opening the dialog, this keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is running; resetting progress to 0 covers the last
     * tick leaving the bar above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_weiter = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext ;
            ttsManager.initQueue(sn_weiter + ejercicio);
        }

        // Same forward navigation as the right arrow, so finishing the countdown and skipping
        // ahead both lead to P6.
        Intent p6 = new Intent(M5.this, P6.class);
        startActivity(p6);
        overridePendingTransition(0, 0);
        M5.this.finish();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner events cause no change on this screen.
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
        // Forwards lifecycle to the banner; the null check covers lifecycle calls made when the
        // banner view was not found.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    private void requestNewInterstitial() {
        // Uses the same literal as DEVICE_ID for the interstitial request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
