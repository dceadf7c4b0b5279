/*
 * Runs one timed exercise screen in a workout sequence: it shows the z38 exercise with its GIF,
 * counts down 45 seconds in 100 ms ticks on a text label and a progress bar, and then starts M10.
 * Every timer and button shares three fields. isPaused and isCanceled make the running timer
 * cancel itself on its next tick, and timeRemaining records where the timer stood, so the continue
 * button can build a fresh timer from that point. onStop and onStart pause and resume a countdown
 * that was running when the screen was hidden. Subscription flags in a private preference file
 * decide whether ads appear, and the whistle and voice switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * z38 is also the tenth entry in the routine preview dialog, and z01, which the left button
 * announces, is the ninth.
 */
public class P10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad request builders below; the value is used exactly as
     * given.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file (mode 0) that holds the subscription flags, separate from the
     * default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a device with no stored flag counts as unsubscribed and is
     * shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Besides setting the first countdown, it scales the progress bar
     * in every tick, including the ticks of timers that continue creates.
     */
    private int duration;
    /**
     * Pausing and leaving only set these flags. Each tick checks them and cancels itself, so such
     * a stop takes effect within one 100 ms tick. Continue and onStop cancel the timer directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen. Continue restarts from this
     * value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the preview dialog opens. Nothing resumes
                // when that dialog closes, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 app = new DialogInfoClases6Nivel1Entreno6(P10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies that the listener below captures, fixed at the values the strings hold at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused before the detail screen starts means the onStop that follows
                // finds a paused countdown and leaves resumeOnStart false, so coming back keeps
                // the countdown paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalles = new Intent(P10.this, DetailActCls.class);
                detalles.putExtra("titulo",titu);
                detalles.putExtra("desc",des);
                detalles.putExtra("gif",g);
                detalles.putExtra("video",v);
                startActivity(detalles);

            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner here. When it is true, the banner is hidden and
        // the biyearly and yearly checks below change nothing; when it is false, the banner loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {

            /*
             * Ads Library
             */
            setUpBottomBanner();
        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Cargamos Voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dura = "45";
        // 45 seconds, which gives the 45000 ms countdown below.
        duration = Integer.parseInt(dura);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created and initialised before the timer, so onFinish and the buttons can queue speech
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        long countdownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countdownDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // A set flag cancels the timer from inside its own tick. This is how pausing,
                // leaving and the close dialog stop it, and the screen keeps showing the values of
                // the last tick that was not cancelled.
                if (isPaused || isCanceled){
                    cancel();
                }else{
                    // Whole seconds, truncated: 44950 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the countdown onto the range 100 down to 0.
                    // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                    // 50 and 449 ms gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On natural completion it plays the whistle and speaks the exercise name if those
            // switches are on. It then starts M10 with no transition animation and uses
            // finishAffinity to close this activity together with those below it in the task, so
            // back does not return here.
            public void onFinish() {
                Boolean pitoSwitch = sharedPref.getBoolean("pito", true);
                if (pitoSwitch) {
                    SoundPool.playWhistle(P10.this
                            .getApplicationContext());
                }
                Boolean sonidoSwitch = sharedPref.getBoolean("voz", true);
                if (sonidoSwitch){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina app = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any current timer and starts a new one from timeRemaining, so pressing
                // continue while the countdown runs restarts it from the last tick instead of
                // running two timers. Both flags are cleared first so that the new timer's ticks
                // are not cancelled.
                Boolean Sonido = sharedPref.getBoolean("voz", true);
                if (Sonido) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countdownDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Repeats the finish steps of the first timer, so a change to one has to be
                    // made in both.
                    public void onFinish() {
                        Boolean pitoSwitch = sharedPref.getBoolean("pito", true);
                        if (pitoSwitch) {
                            SoundPool.playWhistle(P10.this
                                    .getApplicationContext());
                        }
                        Boolean sonidoSwitch = sharedPref.getBoolean("voz", true);
                        if (sonidoSwitch){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag: the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                Boolean Sonido = sharedPref.getBoolean("voz", true);
                if (Sonido) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags before leaving makes the running timer cancel on its next
                // tick and makes onStop skip the resume. The voice announces ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                Boolean Sonido = sharedPref.getBoolean("voz", true);
                if (Sonido) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown the same way as the left button. finish closes only this
                // activity, unlike the finishAffinity used when the countdown ends on its own.
                isPaused = true;
                isCanceled = true;
                Boolean Sonido = sharedPref.getBoolean("voz", true);
                if (Sonido) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*
         * Ads Library
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        } );

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop tie the GIF animation to visibility. onStop also pauses a running
        // countdown, which resumes here; a countdown the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so resuming after onStart also speaks the
            // continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A paused or cancelled countdown is left alone, so only a running one is marked for
        // resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Built and shown by its constructor. The close and continue buttons only dismiss it, which
     * leaves the countdown paused; only the exit button changes the screen's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit closes this activity and those below it in the task, starts
                    // Clase6Nivel1Entreno6 and shows the interstitial unless the monthly flag is
                    // true. It also sets isCanceled, so the timer, already paused, stays stopped.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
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

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the exit dialog and pauses the countdown
        // the same way the close icon does.
        DialogCerrarRutina app = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once during creation and again each time an interstitial closes, so a fresh ad is
     * loading for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener methods do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Ad loaded
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it pauses and resumes with the activity.
        // mBottomBanner is assigned in onCreate even when it is hidden.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
