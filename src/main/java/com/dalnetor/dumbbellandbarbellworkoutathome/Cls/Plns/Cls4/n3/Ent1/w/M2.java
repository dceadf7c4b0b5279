/*
 * Runs one timed exercise screen: it plays an animated GIF from the assets, counts down 45 seconds
 * on a progress bar and a text view, then whistles, speaks a cue and moves on to P3. The pause,
 * continue and navigation handlers share the isPaused and isCanceled flags, which each timer tick
 * reads so the timer can cancel itself. timeRemaining keeps the last ticked value so that a new
 * timer can resume from it. onStop and onStart use resumeOnStart to suspend a running countdown
 * and restart it. The banner ad loads only when no subscription flag is set in the private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences, which hold the "voz" and "pito" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    
    /**
     * Sent with each ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that interrupts the countdown. The running timer sees it on its next
     * tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as ended for good. While it is true, onStop does not schedule a resume,
     * and any tick cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue handler starts a fresh timer from
     * this value instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown. onStart reads it once, clears it
     * and restarts the timer.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is also the base of the divisor that scales the remaining
     * time to the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    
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
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the value before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        // Stops the GIF and sets isPaused, so the countdown cancels on its next tick. Nothing here
        // restarts it, so after the info dialog the user has to press continue.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases4Nivel3Entreno1 dialog = new DialogInfoClases4Nivel3Entreno1(M2.this);
            }
        });
    
        // The exercise data for this screen is fixed: its name, description, asset GIF, video id
        // and the name spoken for the next exercise.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);
        
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
    
        //OBTENER GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes. If opening
            // or reading fails, the exception is ignored and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
    
        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
    
        // The default preferences hold the "voz" and "pito" flags, which gate the spoken cues and
        // the whistle. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 45 seconds, so the first timer runs for 45 000 ms.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
    
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Any existing timer is cancelled first, so that two timers never update the views
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                    
                            // Integer division scales the remaining time to 0–100 for a 45 s
                            // duration: 45 000 / 450 = 100 at the start and 22 500 / 450 = 50
                            // halfway.
                            int radius = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(radius);
                            timeRemaining = millisUntilFinished;
                        }
                    }
    
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                
                // The spoken cue plays only if the "voz" preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
    
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The announcement goes out before isPaused is set. The timer itself stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
    
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer. It also keeps onStop from scheduling a
                // resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.pausa);
                    String ejercicioName = M2.this.ejercicioName;
                    ttsManager.initQueue(text+ejercicioName);
                }
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Zero for both animations makes the switch to the P2 screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });
    
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as the left button, but the cue names ejercicioNext and the target
                // is P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M2.this.getResources().getString(R.string.pausa);
                    String ejercicioNext = M2.this.ejercicioNext;
                    ttsManager.initQueue(text+ejercicioNext);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown from its constructor. The countdown stays
                // paused whichever button closes it.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
    
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the app to
                // share with. The countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
    
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree turn mirrors the direction in which the bar empties as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        
        // The TTSManager is created before the first timer starts. The button handlers and
        // onCountdownFinish queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        
        long durationMillis = duration * 1000;
        // The first run uses the full duration. Its tick body matches the continue handler's, so
        // either timer keeps the text, the bar and timeRemaining in step. The seconds shown are
        // truncated: 44 999 ms displays as 44.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
    
                    int radius = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(radius);
                    timeRemaining = millisUntilFinished;
                }
            }
            
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by simulating the continue click, which
        // resumes from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and flagged for resume. A pause the user chose
        // survives a stop and start without resuming.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = M2.this.getResources().getString(R.string.pausa);
            String ejercicioNext = M2.this.ejercicioNext;
            ttsManager.initQueue(text+ejercicioNext);
        }
        // A finished countdown always moves on to P3, like the right button, and closes this
        // screen.
        startActivity(new Intent(M2.this, P3.class));
        overridePendingTransition(0,0);
        finish();
    }
    
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no change on this screen.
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
        // Forwards the activity's lifecycle to the banner. The null check covers callbacks that
        // run before onCreate has found the view.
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
     * Builds and shows the exit confirmation as soon as it is constructed. Callers keep no
     * reference to it, because the dialog's own buttons decide what happens next.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout set the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            
            ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
    
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled keeps the upcoming onStop from scheduling a resume.
                    // finishAffinity then closes this activity and the ones below it in the task
                    // before C4N3E1 is started fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                }
            });
            
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses the dialog. The countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            
            dialog.show();
        }
    }
    
}
