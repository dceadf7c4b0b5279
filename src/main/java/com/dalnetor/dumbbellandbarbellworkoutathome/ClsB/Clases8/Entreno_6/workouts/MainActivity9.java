/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and a looping GIF,
 * then counts down 35 seconds with a text counter and a shrinking progress bar, and when time runs
 * out it moves on to the next rest screen. Every button and lifecycle callback shares the isPaused
 * and isCanceled flags: the running CountDownTimer checks them on each tick and cancels itself,
 * leaving timeRemaining as the point to resume from. The continue button builds a fresh timer from
 * that value, and onStop and onStart reuse the same path. Spoken cues and the whistle follow the
 * "voz" and "pito" preferences, and ads are skipped when the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Default preferences, read only for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//Test AdMob Device ID
    public static final String PREF_FILE = "MyPrfDB";// File name of Preference for storing subscription status
    private ProgressBar progressBar ;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; also used as the divisor that turns remaining milliseconds into
     * bar progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer, so pausing takes effect on the following
     * tick rather than at once.
     */
    private boolean isPaused=false;
    /**
     * Set when the screen is being left for good, so a timer that is still ticking stops and
     * onStop does not plan a resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it without undoing a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicioNext is the name spoken when announcing the following exercise; the others are
     * passed to the detail screen.
     */
    String ejercicioGif, ejercicioName, ejercicioNext,ejercicioVideo,ejercicioDesc;
    public MainActivity9() {
        // Required empty public constructor
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags live in this separate file, not in the
        // default preferences used for voice and whistle.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user counts as not subscribed until a
        // flag is stored.
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes to disk before returning, so a read that follows sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName=getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif="man_m1_22.gif";
        ejercicioVideo="CPpeyvKxMZY";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);
        ImageView ilustracion = (ImageView) findViewById(R.id.image);
        ilustracion.setImageResource(R.drawable.clases_b_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF from assets as raw bytes; if the asset can't be read, the exception is
        // swallowed and the view stays without animation while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //poner iconos
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here keeps the timer stopped when this screen comes back, because onStop
                // sees isPaused and does not set resumeOnStart; the user must press continue.
                isPaused=true;
                Intent dialogInfo = new Intent(MainActivity9.this , DetailActCls.class);
                dialogInfo.putExtra("titulo" , titu);
                dialogInfo.putExtra("desc" , des);
                dialogInfo.putExtra("gif" , gif);
                dialogInfo.putExtra("video" , video);
                startActivity(dialogInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundos = "35";
        // Gives 35 seconds, which becomes 35000 ms for the first timer.
        duration =Integer.parseInt(segundos);



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        // AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only repeat that hiding; when it is false a banner ad is
        // loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // AdMob
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Restarts from the last recorded tick; after a pause at 20 s left, the new timer
                // runs from about 20000 ms.
                long millisUntilFinished = timeRemaining;

                // Cancels any earlier timer so two timers never tick at once and write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause set while this timer runs ends it here, and timeRemaining keeps
                        // the last value for the next resume.
                        if(isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left onto 0 to 100: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progreso = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progreso);
                            timeRemaining=millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when voice is enabled.
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView parar = findViewById(R.id.pausa);
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // No timer call is needed; the running timer sees the flag on its next tick and
                // cancels itself.
                isPaused=true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from planning a resume
                // before finish.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(text1 + text);
                }
                // Goes back to the previous rest screen and closes this one with no transition
                // animation.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead the same way the timer ending does, without the whistle or resetting
                // the bar.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(text1 + text);
                }
                Intent pause = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(pause);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it at once; the timer is paused while it is open and
                // stays paused if the user just dismisses it.
                MainActivity9.DialogCerrarRutina cerrarRutina = new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens the system chooser with a plain-text share message; the timer stays paused
                // afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Created before the timer starts, because onFinish and every button speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        // 35 × 1000 = 35000 ms for the first run.
        long millisInput = duration*1000;

        // Started right away in onCreate; the tick logic matches the timer built by the continue
        // button.
        countDownTimer = new CountDownTimer(millisInput, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused||isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progreso);
                    timeRemaining=millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so one is ready for the next
        // exit.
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
        // On first launch resumeOnStart is false. After a stop that interrupted a running
        // countdown, the continue button's click is replayed so the timer restarts from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here; if the user had paused or the screen is
        // closing, nothing is planned for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same close dialog as the close icon instead of leaving, and pauses the
        // workout meanwhile.
        MainActivity9.DialogCerrarRutina cerrarRutina = new MainActivity9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Called when the countdown reaches zero: it empties the bar, whistles and speaks the next
     * exercise if enabled, then replaces this screen with the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(text1 + text);
        }
        Intent dialogInfo = new Intent(MainActivity9.this , Pause_10.class);
        startActivity(dialogInfo);
        overridePendingTransition(0,0);
        finish();

    }
    /**
     * AdMob
     * Setting Up Bottom Banner
     */
    private void setUpBottomBanner() {
        // Builds a banner request; called only when the monthly subscription flag is not set.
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

    /**
     * AdMob
     * Resuming ads
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses, resumes and releases with the
        // activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * AdMob
     * Pausing ads
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * AdMob
     * Destroying ads
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Loads the next interstitial; it is called once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Confirm-exit dialog; its constructor builds and shows the dialog, so the callers never keep
     * the instance.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog cerrar = new Dialog(context);
            cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrar.setCancelable(true);
            // A transparent window background lets the custom layout set the dialog's shape.
            cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar1 = (ImageView) cerrar.findViewById(R.id.buttonCerrar);
            Button salir = cerrar.findViewById(R.id.buttonSalir);
            Button continuer =  cerrar.findViewById(R.id.buttonContinuar);
            cerrar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cerrar.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to the workout list. The interstitial is shown unless the
                    // monthly flag is stored; the nested checks for the other plans do nothing
                    // more.
                    Intent intentSalir = new Intent(getApplicationContext(), Clase8ActivityEntreno6.class);
                    startActivity(intentSalir);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();

                    }
                    // Marks the countdown as abandoned so any remaining tick cancels the timer
                    // before the activity finishes.
                    isCanceled=true;
                    cerrar.dismiss();
                    finish();
                }
            });
            continuer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    cerrar.dismiss();
                }
            });

            cerrar.show();
        }
    }
}
