/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF from the assets, counts
 * down a fixed 45 seconds, then plays a whistle and a spoken cue and moves on to the P2 screen.
 * The pause, continue, skip and close controls and the lifecycle callbacks talk to the countdown
 * only through the shared isPaused, isCanceled and timeRemaining fields. Each running tick checks
 * those flags and cancels its own timer once one is set. Continuing builds a fresh timer from the
 * last saved time. Subscription flags in a private preferences file decide whether the bottom
 * banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Checked by every tick of whichever timer is running, so setting it from any click handler
     * stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as ended by leaving or skipping rather than paused; onStop will not arm
     * the automatic resume while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Updated with the milliseconds left on every tick that actually runs, and used as the length
     * of the timer that continuar creates; it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running at that moment, and cleared again the
     * first time onStart uses it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously before it returns, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so no rotation restarts this activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno6 dialog = new DialogInfoClases6Nivel3Entreno6(M1.this);

            }
        });
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z02);
        ImageView previewImageView =  findViewById(R.id.image);
        previewImageView.setImageResource(R.drawable.clases_06);
        TextView textView01 = (TextView) findViewById(R.id.titulo);
        textView01.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView.setBytes takes a byte array,
            // not a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise is shown without animation
        }
        //Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 =  findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout  info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // The default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // count as on when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "45";
        // The exercise length in seconds, here 45; the timers use it for both the total time and
        // the progress scale.
        duration = Integer.parseInt(value);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true; only when all
        // three are false is an ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the last saved tick; a
                // cancelled timer cannot be resumed.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only what was left, e.g. 20000 ms after a pause at 20
                // s, with the same 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the milliseconds left into a percentage of the full length:
                            // with duration 45 the divisor is 450, so 22500 ms gives 50 and 45000
                            // ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume phrase only when the voice setting is on; ttsManager is
                // already set up because onCreate creates it before the user can click.
                if (sharedPref.getBoolean("voz", true)) {
                    String contador = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contador);
                }
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, while
                // timeRemaining keeps the last value for continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });
        ImageView button2 = findViewById(R.id.left);
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also sets isCanceled, so leaving the screen later does not arm an automatic
                // resume in onStop, and closing the dialog leaves the countdown stopped.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        ImageView button3 = findViewById(R.id.right);
        button3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before P2 starts so the old timer cancels on its next tick
                // and onStop does not arm a resume; unlike onCountdownFinish, this activity is not
                // finished and stays in the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    // The spoken cue is the pause phrase followed directly by the next exercise's
                    // name, with no separator added.
                    ttsManager.initQueue(text + ejercicio);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareApp);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as the
        // progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 seconds become 45000 ms; the text view shows whole seconds rounded down, so 44999 ms
        // reads as 44.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The interstitial is loaded once here and again after every close by the listener, so a
        // loaded ad can be ready when the user leaves through the dialog.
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
        // Restarts the animation every time the screen becomes visible, even while a countdown the
        // user paused stays stopped until continuar.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; a countdown the user paused or
        // cancelled stays stopped.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar programmatically reuses its whole path, including the new timer
            // built from timeRemaining and the spoken resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets paused and marked for resume; in that case
        // the timer is cancelled at once instead of on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks for confirmation
        // through the close dialog.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the confirm-exit dialog entirely in its constructor; callers create an
     * instance and do not keep it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside touch only closes the dialog; the countdown stays
            // paused until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonC = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonS = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCo = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout overview screen, shows the interstitial only when
                    // none of the three subscription keys is set, marks the countdown cancelled
                    // and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonCo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; the countdown stays
                    // paused until continuar is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called from the onFinish of either timer. Ticks come every 100 ms and may stop short of 0,
     * so the bar is set to 0 here explicitly.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the voice cue are each controlled by their own preference, and both
        // default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so Back on P2 does not return to an
        // expired countdown.
        finish();
    }
    private void setUpBottomBanner() {
        // The request marks the given device as a test device, and the same builder setup is used
        // for the interstitial.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is fetched in onCreate even when it is hidden, so pausing, resuming and
        // destroying are forwarded to it in every case.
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
    private void requestNewInterstitial() {
        // Each call sends a new ad request, replacing whatever the interstitial held before.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
