/*
 * Runs one timed step of a giant-set workout: it shows the exercise GIF and name, counts down from
 * 35 seconds with a text readout and a progress bar, and on finish or skip hands off to a pause
 * screen and finishes itself. The pause state lives in the isPaused and isCanceled flags and the
 * timeRemaining field. Click handlers, lifecycle callbacks and the timer's own tick all share
 * these fields. A tick that sees either flag set cancels its timer, and the continue button builds
 * a fresh timer from timeRemaining. Two preference stores are read: the private "MyPrfDB" file
 * holds subscription flags that decide whether ads appear, and the default preferences hold the
 * voice ("voz") and whistle ("pito") settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise; the exercise data, its neighbouring pause screens and the routine
 * screen to exit to are all fixed in onCreate and the click handlers.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" and "pito" switches; both default to true
     * when unset.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Length of the exercise in whole seconds; also the divisor base that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left when the last active tick ran; the continue button restarts the countdown
     * from this value instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it
     * automatically; a user pause leaves this false and the screen stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Name of the private preference file that holds one boolean per subscription product id.
     */
    public static final String PREF_FILE ="MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only readable by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never written, so an unknown or unset subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscrideItemId){
        return getPreferenceObject().getBoolean(subscrideItemId, false);
    }
    /**
     * commit() writes synchronously on the calling thread and returns only after the write is
     * done.
     */
    public void saveSubscribeItemValueToPref(String subscrideItemId,boolean value){
        getPreferenceEditObject().putBoolean(subscrideItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name and description come from resources, while the GIF file name and video id are
        // literals that are passed on unchanged to the detail screen.
        ejercicioName       = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc       = getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif        = "barra_m8_9.gif";
        ejercicioVideo      = "psuFzZ1UwhE";
        ejercicioNext       = getResources().getString(R.string.barra_m8_16);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array; if the asset cannot be opened, the
        // exception is swallowed, the view stays blank and the timer setup below still runs.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies captured by the info click listener and put into the detail intent's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the next tick cancels the timer; onStop then
        // sees the pause and does not arm resumeOnStart, and the user must press continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, giving a 35000 ms countdown below.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise it is requested through
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time; any timer still held is cancelled
                // first so two timers never tick against the same views.
                long totalTimeMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = (new CountDownTimer(totalTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to 100..0: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }).start();

                // Announces the resume only when the voice setting is on; ttsManager is already
                // initialised because clicks can only arrive after onCreate returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String welterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welterText);
                }

            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String welterText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welterText);
                }
                // Only the flag is set here; the running timer stops on its next tick, at most one
                // 100 ms interval later, and timeRemaining keeps the value from the last active
                // tick.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Setting both flags stops the timer at its next tick and keeps onStop from arming
                // an automatic resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTres = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity11.this.ejercicioName;
                    ttsManager.initQueue(pausaTres+ejercicioName);
                }

                // Goes back to the pause screen before this exercise; the zero transition
                // animations make the swap instant, and finish() removes this screen from the back
                // stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Skips ahead the same way the countdown does on finish, announcing the next
                // exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTres = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity11.this.ejercicioNext;
                    ttsManager.initQueue(pausaTres+ejercicioNext);
                }

                // Same target as onCountdownFinish, so skipping and finishing lead to the same
                // pause screen.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once by its constructor; the timer is paused behind it,
                // and dismissing the dialog does not restart it.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the workout stays
                // paused afterwards.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(compartir, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains toward the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can fire.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        // progressBar and textView are assigned above, so they are non-null by the time the first
        // tick reaches them.
        long totalTimeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded once here and reloaded after every close, so a ready ad is
        // likely when the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The flag is cleared before the click so the restart happens once per stop; performClick
        // reuses the continue handler, which restarts from timeRemaining and plays the resume
        // announcement.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and armed for auto-resume; an already paused or
        // cancelled one stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it pauses and shows the same exit dialog as the close
        // button.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end; it zeroes the bar, optionally plays the whistle
     * and speaks the next exercise, then replaces this screen with the following pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle uses the application context, so the sound call does not hold a reference to
        // this activity.
        if (sharedPref.getBoolean("pito", true))
        {
            final Context context = this.getApplicationContext();
            SoundPool.playWhistle(context);
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaTres = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity11.this.ejercicioNext;
            ttsManager.initQueue(pausaTres+ejercicioNext);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; "exit" opens the routine
     * screen and finishes this one, while the two other buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it and leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // The routine screen is started before this activity finishes, so there is
                    // always a screen to return to.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));


                    // When the monthly flag is false the interstitial is shown on exit; when it is
                    // true, no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the run cancelled so any timer still scheduled cancels on its next
                    // tick instead of calling onCountdownFinish after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // Registers the DEVICE_ID constant as a test device with the ads SDK when building the
        // banner request; the listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it pauses and resumes with the
            // screen and is destroyed with it.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pause the AdView.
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
     * Builds a request the same way as the banner and loads the next interstitial; it is called
     * once from onCreate and again from onAdClosed after each display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
