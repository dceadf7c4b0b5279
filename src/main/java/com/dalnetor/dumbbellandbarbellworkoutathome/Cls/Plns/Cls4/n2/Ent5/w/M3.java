/*
 * Runs one timed exercise in a workout sequence: it shows the exercise name and a looping GIF read
 * from assets, counts down 45 seconds with a progress bar and spoken cues, and then opens P4 (next
 * exercise), or P3 or P4 when the user taps left or right. The countdown callbacks, the button
 * handlers and the lifecycle methods all share isPaused, isCanceled and timeRemaining. Any handler
 * that stops the exercise only sets these flags, and the running timer cancels itself on its next
 * tick. Banner and interstitial ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity is entered from a layout that has the ids used below, and it always leaves by
 * starting P3, P4 or C4N2E5 and finishing.
 */
public class M3 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this private preferences file, while the voice and whistle
     * switches are read from the default shared preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously, so a following read through getSubscribeItemValueFromPref
     * already sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, which also scales the progress value in onTick.
     */
    private int duration;

    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should not advance; onTick checks it and cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise, so the timer stops ticking and a stopped activity is
     * not resumed in onStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used by the continue button to restart the countdown
     * where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on to P4.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoApp=findViewById(R.id.buttonInfoClases);
        buttonInfoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info taps only pause; the countdown resumes when the user taps the continue
                // button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno5(M3.this);
            }});

        

ejercicioName=getResources().getString(R.string.z78);
ejercicioDesc=getResources().getString(R.string.Desc_z78);
ejercicioGif="z78.gif";
ejercicioVideo="P4JLDGwpY1w";



ejercicioNext=getResources().getString(R.string.z01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view; if reading
            // fails, the exception is swallowed and the screen stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

ImageView ejerImagen = findViewById(R.id.ejer3);
ejerImagen.setImageResource(R.drawable.ic_tool_8);
// Copies taken here are what the listener below puts into the detail intent.
final String titu=ejercicioName;
final String des=ejercicioDesc;
final String g=ejercicioGif;
final String v=ejercicioVideo;
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because onStop sees isPaused already true, returning from the detail screen does
                // not restart the timer by itself.
                isPaused=true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo",  titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif",  g);
                intent.putExtra("video",  v);
                startActivity(intent);

            }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is fixed at 45 seconds here rather than read from the preferences.
        String selectedDuration = "45";
        duration = Integer.parseInt(selectedDuration);


        mBottomBanner= findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; the nested checks set the
        // same visibility again.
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

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming restarts the GIF, clears both flags, and builds a fresh timer, because
                // a cancelled CountDownTimer is replaced here rather than restarted.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a new timer from the last remaining time. An old timer still running is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, which holds the value of the last tick
                // before the pause, and it ticks every 100 ms like the first timer.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Cancelling inside the tick is how a pause takes effect, up to one
                            // 100 ms tick late, and it leaves timeRemaining at its last value.
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 turns milliseconds into a value that falls from 100 to
                            // 0; with 45 seconds, 45000/450 = 100 at the start and 22500/450 = 50
                            // at halfway.
                            int progress = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // The voice preference defaults to true when it was never set, so the cue is
                // spoken unless it is turned off.
                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });
        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The flag is set after the spoken cue; the timer notices it on its next tick.
                isPaused = true;}
        });

        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving, so the still-running timer cancels itself and
                // does not call onCountdownFinish after the previous exercise, P3, has started.
                isCanceled= true;
                if(sharedPref.getBoolean("voz", true)){
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1+text2);
                }
                Intent intent=new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The next exercise, P4, is opened by hand with the same spoken cue as the one
                // used when the countdown ends.
                isCanceled= true;
                if(sharedPref.getBoolean("voz", true)){
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1+text2);
                }
                Intent intent=new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCloseApp=findViewById(R.id.buttonClose);
        buttonCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only opens the confirmation dialog and pauses; the dialog decides
                // whether the routine ends.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;}
        });
        ImageView buttonShareApp=findViewById(R.id.buttonShare);
        buttonShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown, so the user must tap the continue button after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are set, but the listeners use it only
        // when a button is tapped, by which point it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds gives 45000 ms, and a 100 ms interval updates the label and bar ten times a
        // second.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // The end of the countdown is handled only here, so a timer cancelled by the flags
            // never advances to P4.
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
//Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is loaded so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // Fin Publicidad
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking the continue button reuses its full restart path, including the
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because no tick arrives while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //INICIO DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina{private  DialogCerrarRutina(Context dcc) {
        // Initializes the dialog for leaving the routine
        final Dialog d = new Dialog(dcc);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside tap dismisses the dialog like the close and continue buttons, which
        // leaves the countdown paused until the continue button is tapped.
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.dialog_cerrar_rutina);
        ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole task is finished and the routine screen C4N2E5 is started.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                // The interstitial is shown only when the monthly flag is false; when it is true,
                // the nested checks do nothing.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                else{ mInterstitialAd.show();
                }
                // Marks the exercise as cancelled, so the remaining timer ticks only cancel and
                // onStop schedules no resume.
                isCanceled= true;
            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }}
    //FIN DIALOGO CERRAR RUTINA

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: it clears the bar, plays the whistle when the "pito"
     * preference is on (default true), speaks the next exercise when voice is on, and replaces
     * this screen with P4 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1+text2);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed banner changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {; }
            @Override
            public void onAdClosed() {; }
        });
    }

    /**
     * The banner is passed the activity lifecycle, so its refresh pauses while the screen is in
     * the background and is released on destroy.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial; it is called once from onCreate and again after each close, and it
     * is shown only from the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
