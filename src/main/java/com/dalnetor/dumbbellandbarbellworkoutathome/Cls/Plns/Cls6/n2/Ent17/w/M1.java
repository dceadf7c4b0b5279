/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF from assets and a
 * 40-second countdown with a progress bar, then moves on to P2 when time runs out or the user
 * skips ahead. The shared flags isPaused and isCanceled make the running timer cancel itself on
 * its next tick, while timeRemaining keeps the last ticked value so the continue button can build
 * a fresh timer from there. Lifecycle callbacks pause and later resume the countdown and the ad
 * banner, and the exit dialog returns to Clase6Nivel2Entreno17. Spoken cues and the whistle follow
 * the "voz" and "pito" settings, and ads depend on the monthly subscription flag stored in
 * MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by the pause, info, share, close, left, skip and back actions. The next timer tick sees
     * it and cancels the timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip button, the left button and the exit choice. Only the continue button clears
     * it, and onStop treats it like a pause.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and is changed
     * only by ticks, and the continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences hold the user's "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent. They are kept apart from the MyPrfDB subscription store.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 equals MODE_PRIVATE, so this opens the same MyPrfDB file as the edit helper below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any subscription key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String mSubscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(mSubscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String mSubscribeItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.putBoolean(mSubscribeItem, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses both the animation and the timer, and nothing here
                // resumes them; only the continue button restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                //dialog info
                new DialogInfoClases6Nivel2Entreno17(M1.this);
            }
        });
        // The exercise data is fixed for this screen. ejercicioNext is the name spoken as the
        // upcoming exercise whenever the screen moves on.
        ejercicioName = getString(R.string.z11);
        ejercicioDesc = getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo ="diViHOkOZyg";
        ejercicioNext = getString(R.string.z15);

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array and handed to the view. An IOException
            // is swallowed and leaves the view without animation.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Local copies are captured by the info click handler below and keep the values set above.
        String finalTitu = ejercicioName;
        String finalDes = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo ;
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise through the extras "titulo", "desc",
                // "gif" and "video".
                Intent open = new Intent(M1.this, DetailActCls.class);
                open.putExtra("titulo", finalTitu);
                open.putExtra("desc", finalDes);
                open.putExtra("gif", finalGif);
                open.putExtra("video",finalVideo);
                startActivity(open);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        // Countdown length in seconds, here 40. It also sets the progress divisor: duration * 10 =
        // 400, so 40000 ms left gives progress 100 and 20000 ms gives 50.
        duration = Integer.parseInt("40")+0;

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is stored true, the banner is hidden
        // and no ad is requested, and the biyearly and yearly checks inside only hide the same
        // banner. Otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) { mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) { mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }

        ImageView continuar = ((ImageView) findViewById(R.id.continuar));
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue resumes both the animation and the countdown, clearing both stop flags
                // so that the new timer's ticks are not cancelled.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                long newDuration = timeRemaining;
                // The current timer is cancelled before it is replaced, so the old one cannot keep
                // updating the text and progress bar alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once either flag is set, the tick cancels its own timer instead of
                        // updating the views, and timeRemaining keeps its last running value.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is remaining milliseconds divided by duration * 10. For 40
                            // s, 12000 ms left gives 12000 / 400 = 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                           this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only when the "voz" switch is on or unset.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        ImageView pausa = ((ImageView) findViewById(R.id.pausa));
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the GIF right away. The timer stops on its next tick once isPaused
                // is true.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused=true;
            }
        });

        ImageView left  = ((ImageView) findViewById(R.id.left));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it. The left button also sets isCanceled, so closing
                // the dialog with "continue" still leaves the timer stopped until the continue
                // button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused=true;
                isCanceled=true;
            }
        });
        ImageView right  = ((ImageView) findViewById(R.id.right));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stops the countdown, announces the next exercise and opens P2 with no
                // transition animation. Unlike onCountdownFinish, this path does not finish the
                // activity.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(play + name);
                }
                Intent playI = new Intent(M1.this, P2.class);
                startActivity(playI);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = ((ImageView) findViewById(R.id.buttonClose));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, except isCanceled stays false, so onStop's resume logic
                // still sees the countdown as only paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sharing pauses the workout and offers a plain-text link through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with")); }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar fill from the opposite end, so it drains that way as progress
        // falls.
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);
        // The speech manager is created after the click handlers are registered. Those handlers
        // can only run after onCreate returns, so ttsManager is set before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms, and the timer ticks every 100 ms.
        long newDuration = duration * 1000;
        countDownTimer = new CountDownTimer(newDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
               onCountdownFinish();
            }
        }.start();


        mInterstitialAd  = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so a later exit can show
        // another ad.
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
        // Resuming reuses the continue button's handler, which also rebuilds the timer from
        // timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A countdown the user had
        // already paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so the activity closes only through
        // the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Building an instance creates and shows the dialog. Callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to the Clase6Nivel2Entreno17 screen, marks the countdown
                    // canceled so no further tick updates the views, and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                    // The interstitial is shown only when the monthly subscription flag is not
                    // stored true. Inside that branch the other checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { } }
                    } else { mInterstitialAd.show(); }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle and speaks the
     * next exercise if those switches allow, then opens P2 and finishes this activity so Back does
     * not return to a completed exercise.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String name = ejercicioNext;
            String play = getResources().getString(R.string.pausa);
            ttsManager.initQueue(play +name);
        }
        Intent play = new Intent(M1.this, P2.class);
        startActivity(play);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner's listener callbacks are empty, so load and close events have no effect here.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed()   { }
        });
    }
    @Override
    public void  onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when subscribed, so the banner normally
        // follows the activity's resume, pause and destroy calls. The null checks guard the case
        // where it is not set.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void  onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void  onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    /**
     * Loads the next interstitial. It is called once at the end of onCreate and again after every
     * close.
     */
    private void requestNewInterstitial() { AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(request); }

}
