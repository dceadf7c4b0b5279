/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and title, counts down 40
 * seconds with a text timer and a progress bar, and then moves on to the next screen. A custom
 * CountDownTimer drives the countdown, and its ticks check the shared isPaused and isCanceled
 * flags and record the time left in timeRemaining. Buttons for pause, continue, info, share, close
 * and previous/next set those flags and either cancel or rebuild the timer. onStop and onStart use
 * the same flags to suspend a running countdown and resume it later. Banner and interstitial ads
 * are shown only when the monthly subscription flag stored in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5   extends AppCompatActivity {
    /**
     * Modal with three controls: the close icon and "continue" only dismiss it, and "exit" leaves
     * the routine. Dismissing it does not clear isPaused, so the countdown stays stopped until the
     * screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background shows around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView imageView = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button button = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button button2 = (Button)dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener(){
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
            button.setOnClickListener(new View.OnClickListener(){
                public void onClick(final View view) {
                    // finishAffinity closes this activity and the ones below it in the same task
                    // before the routine's overview screen C4N1E6 is started fresh.
                    M5.this.finishAffinity();
                    M5.this.startActivity(new Intent(M5.this.getApplicationContext(), C4N1E6.class));
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, no ad is shown whatever the biyearly and yearly flags hold.
                    if (M5.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (M5.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            M5.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        M5.this.mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so any tick that is still pending stops
                    // the timer, and onStop will not schedule a resume.
                    M5.this.isCanceled = true;
                }
            });
            button2.setOnClickListener(new View.OnClickListener(){
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Passed to every AdRequest built in this class as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Length of the exercise in seconds, set in onCreate; it scales both the initial timer length
     * and the progress calculation.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when the user leaves the exercise; unlike isPaused, it also stops onStop from arranging
     * a resume.
     */
    private boolean isCanceled;
    private boolean isPaused;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button rebuilds the
     * timer from this value, and it is 0 until the first such tick runs.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown; onStart reads it once and clears
     * it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private TTSManager ttsManager;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    
    public M5() {
        this.ttsManager = null;
        this.isPaused = false;
        this.isCanceled = false;
        this.timeRemaining = 0L;
    }
    
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    
    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }
    
    /**
     * Reads subscription flags from the "MyPrfDB" file, not from the default preferences held in
     * sharedPref; a key that is missing counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String s) {
        return this.getPreferenceObject().getBoolean(s, false);
    }
    
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(final String s, final boolean b) {
        this.getPreferenceEditObject().putBoolean(s, b).commit();
    }
    
    /**
     * Sets up the exercise content, the controls, the timer and the ads; ttsManager is created
     * near the end, before any click handler that uses it can run.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);
        ((ImageView)this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
                    // Stops the GIF and pauses the countdown before the info dialog opens; the
                    // next tick cancels the timer.
                    public void onClick(View view) {
                        M5.this.gifImageView.stopAnimation();
                        M5.this.isPaused = true;
                        new DialogInfoClases4Nivel1Entreno6(M5.this);
                    }
                });
        this.ejercicioName = this.getResources().getString(R.string.z38);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioNext = this.getResources().getString(R.string.z73);
        ((ImageView)this.findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView)this.findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView)this.findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable GIF asset raises IOException, which is ignored, so the view
            // has no animation and setup goes on.
            this.gifImageView.setBytes(IOUtils.toByteArray(this.getAssets().open(this.ejercicioGif)));
            this.gifImageView.startAnimation();
        }
        catch (IOException ex) {}
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        ((ImageView)this.findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                M5.this.gifImageView.stopAnimation();
                M5.this.isPaused = true;
                final Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M5.this.startActivity(intent);
            }
        });
        // The "voz" (speech) and "pito" (whistle) settings come from the default preferences, and
        // both default to true when unset.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("40");
        this.mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // View visibility 8 is GONE; with the monthly flag true the banner is hidden and never
        // loaded, and otherwise it is loaded.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(8);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(8);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(8);
                }
            }
        }
        else {
            this.setUpBottomBanner();
        }
        ((ImageView)this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Clears both flags first; the new timer's ticks would otherwise cancel it again
                // at once.
                M5.this.gifImageView.startAnimation();
                M5.this.isPaused = false;
                M5.this.isCanceled = false;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still running, so that only one timer at a time updates
                    // the text and progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(M5.this.timeRemaining, 100L) {
                    public void onFinish() {
                        M5.this.onCountdownFinish();
                    }
                    
                    public void onTick(final long n) {
                        // Pausing never stops the timer directly; the next tick sees the flag,
                        // cancels it and leaves timeRemaining at its last value.
                        if (M5.this.isPaused || M5.this.isCanceled) {
                            this.cancel();
                        }
                        else {
                            M5.this.textView.setText(String.valueOf(n / 1000L));
                            // Dividing by duration*10 turns milliseconds into percent of the full
                            // length: with duration 40, n=20000 gives 20000/400 = 50, and n=40000
                            // gives 100.
                            M5.this.progressBar.setProgress((int)(n / (M5.this.duration * 10)));
                            M5.this.timeRemaining = n;
                        }
                    }
                }.start();
                if (M5.this.sharedPref.getBoolean("voz", true)) {
                    final String string = M5.this.getResources().getString(R.string.sn_weiter);
                    M5.this.ttsManager.initQueue(string);
                }
            }
        });
        ((ImageView)this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only sets the flag; the running timer stops on its next tick, at most about 100 ms
            // later.
            public void onClick(final View view) {
                M5.this.gifImageView.stopAnimation();
                if (M5.this.sharedPref.getBoolean("voz", true)) {
                    final String string = M5.this.getResources().getString(R.string.sn_pause);
                    M5.this.ttsManager.initQueue(string);
                }
                M5.this.isPaused = true;
            }
        });
        ((ImageView)this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Goes back to P5. Both flags are set first so that the ticks of this screen's timer
            // stop, and the spoken text joins the pausa string with the current exercise's name.
            public void onClick(final View view) {
                M5.this.isPaused = true;
                M5.this.isCanceled = true;
                if (M5.this.sharedPref.getBoolean("voz", true)) {
                    final String string = M5.this.getResources().getString(R.string.pausa);
                    final String ejercicioName = M5.this.ejercicioName;
                    M5.this.ttsManager.initQueue(string + ejercicioName);
                }
                final Intent intent = new Intent(M5.this, P5.class);
                M5.this.startActivity(intent);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });
        ((ImageView)this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips ahead to P6, the same screen that the end of the countdown opens, and
            // announces the next exercise's name.
            public void onClick(final View view) {
                M5.this.isPaused = true;
                M5.this.isCanceled = true;
                if (M5.this.sharedPref.getBoolean("voz", true)) {
                    final String string = M5.this.getResources().getString(R.string.pausa);
                    final String ejercicioNext = M5.this.ejercicioNext;
                    M5.this.ttsManager.initQueue(string + ejercicioNext);
                }
                final Intent intent = new Intent(M5.this, P6.class);
                M5.this.startActivity(intent);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });
        ((ImageView)this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The dialog is shown from its constructor, and the countdown is paused while it
                // is open.
                new DialogCerrarRutina(M5.this);
                M5.this.gifImageView.stopAnimation();
                M5.this.isPaused = true;
            }
        });
        ((ImageView)this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                M5.this.gifImageView.stopAnimation();
                M5.this.isPaused = true;
                // Opens the system chooser with a plain-text share containing the app's store page
                // address.
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M5.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        (this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar)).setRotation(180.0f);
        this.textView = (TextView)this.findViewById(R.id.timer);
        (this.ttsManager = new TTSManager()).init(this);
        // progress is the remaining share of the duration in percent
        countDownTimer = new CountDownTimer((long)(this.duration * 1000), 100L) {
            public void onFinish() {
                M5.this.onCountdownFinish();
            }
            
            // The label shows whole seconds by integer division, so n=39950 shows 39.
            public void onTick(final long n) {
                if (M5.this.isPaused || M5.this.isCanceled) {
                    this.cancel();
                }
                else {
                    M5.this.textView.setText(String.valueOf(n / 1000L));
                    M5.this.progressBar.setProgress((int)(n / (M5.this.duration * 10)));
                    M5.this.timeRemaining = n;
                }
            }
        }.start();
        (this.mInterstitialAd = new InterstitialAd(this.getApplicationContext())).setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        // loadAd is called once here, and onAdClosed calls it again after each display, so that a
        // fresh ad is requested every time one is closed.
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                M5.this.requestNewInterstitial();
            }
        });
        this.requestNewInterstitial();
    }
    
    /**
     * Runs on first launch and on every return to the screen; only a countdown that onStop
     * interrupted is resumed.
     */
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, so the resume clears the flags, starts a
            // new timer from timeRemaining and speaks the "continue" prompt as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }
    
    /**
     * Stops only a countdown that is actually running; a countdown the user paused stays paused
     * when the screen comes back, because resumeOnStart stays false.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }
    
    /**
     * Back does not leave the screen; it opens the exit dialog and pauses, the same way the close
     * button does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }
    
    /**
     * Runs when the timer ends without being cancelled: it empties the bar, plays the whistle and
     * speaks the next exercise if those settings are on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (this.sharedPref.getBoolean("voz", true)) {
            final String string = this.getResources().getString(R.string.pausa);
            final String ejercicioNext = this.ejercicioNext;
            this.ttsManager.initQueue(string + ejercicioNext);
        }
        this.startActivity(new Intent(this, P6.class));
        this.overridePendingTransition(0, 0);
        // finish removes this screen from the back stack, so Back on P6 does not come back to a
        // finished countdown.
        this.finish();
    }
    
    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        this.mBottomBanner.loadAd(request);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
    
    /**
     * The banner lifecycle calls are guarded because mBottomBanner is null if onCreate ended
     * before it was assigned.
     */
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }
    
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }
    
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
    
    /**
     * Builds a new request each time, tagged with DEVICE_ID as the test device, and loads it into
     * the same InterstitialAd.
     */
    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        this.mInterstitialAd.loadAd(request);
    }
}
