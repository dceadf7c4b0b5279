/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 25
 * seconds on a text label and a progress bar, and then moves on to P15 with an optional whistle
 * and spoken name of the next exercise. All timers and buttons share the isPaused, isCanceled and
 * timeRemaining fields. Pause, info, share and close only set isPaused, and the running timer
 * cancels itself on its next tick. Continue builds a fresh timer from the last stored
 * timeRemaining. onStop and onStart pause a running countdown and resume it later. A bottom banner
 * and an interstitial are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.DialogInfoClases5Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One activity instance drives a single exercise: P7 is reached by the left button, P15 by the
 * right button or by the countdown ending, and C5N1E8 by leaving through the close dialog.
 */
public class M7 extends AppCompatActivity {

    /**
     * Subscription flags live in this private preferences file, which is separate from the default
     * preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; a tick that sees it stops its
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so any tick still pending after navigation cancels rather than
     * writing to the views.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so 25 seconds maps to a 0 to
     * 100 range.
     */
    private int duration;
    /**
     * Milliseconds left, saved on every live tick; Continue restarts from this value, not from the
     * full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId){
        SharedPreferences settings = getPreferenceObject();
        return (settings.getBoolean(itemId, false));
    }

    /**
     * commit writes synchronously, so a later read in the same process sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean status){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, status);
        editor.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown; the user resumes it with Continue.
        ImageView info_cls = findViewById(R.id.buttonInfoClases);
        info_cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(M7.this);
            }
        });

        // The title and description come from string resources, the GIF from assets, and
        // ejercicioNext names the following exercise, which is spoken when the screen advances.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image= (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titu= (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory from assets; if the file cannot be opened the view
        // stays blank and the countdown still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture the values.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejer3= (ImageView) findViewById(R.id.ejer7);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the timer; because isPaused is already true,
                // onStop does not set resumeOnStart, so the user must press Continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Only the ejer7 slot shows an icon on this screen; the seven slots from ejer9 to ejer15
        // are hidden.
        ImageView ejer5= (ImageView) findViewById(R.id.ejer9);
        ejer5.setVisibility(View.GONE);

        ImageView ejer6= (ImageView) findViewById(R.id.ejer10);
        ejer6.setVisibility(View.GONE);

        ImageView ejer7= (ImageView) findViewById(R.id.ejer11);
        ejer7.setVisibility(View.GONE);

        ImageView ejer8= (ImageView) findViewById(R.id.ejer12);
        ejer8.setVisibility(View.GONE);

        ImageView ejer9= (ImageView) findViewById(R.id.ejer13);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10= (ImageView) findViewById(R.id.ejer14);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11= (ImageView) findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 25 seconds and is not read from sharedPref, giving 25 * 1000 =
        // 25,000 ms below.
        String curLen = "25";
        duration = Integer.parseInt(curLen);

        // Bottom banner ad, hidden for subscribers.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, otherwise
        // setUpBottomBanner loads it.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags and replaces any old timer, so two timers never tick
                // the same views at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining; after a pause at 12,300 ms it counts
                // down from 12,300 ms and ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds: 12,900 ms displays as "12".
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            // With duration 25 the divisor is 250, so 25,000 ms gives 100 and
                            // 12,500 ms gives 50; the bar is rotated 180 degrees, so it drains
                            // from the other side.
                            int progress = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = msUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Voice prompts default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    final String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }

            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the running timer ends itself at its next tick, within
                // about 100 ms, and timeRemaining keeps the last value it stored.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that a tick still pending cancels its timer
                // rather than advancing the screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String next = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    // The spoken prompt joins the pausa string with the current exercise name,
                    // because the previous screen is being opened.
                    ttsManager.initQueue(next + ejercicio);
                }
                Intent right = new Intent(M7.this, P7.class);
                startActivity(right);
                // Passing 0 for both animations makes the switch between exercise screens instant,
                // and finish keeps only one exercise screen on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String next = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(next + ejercicio);
                }
                Intent right = new Intent(M7.this, P15.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, then the countdown is paused; closing the dialog does
                // not resume it.
                new DialogCerrarRutina(M7.this);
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
                // The share chooser pauses the countdown like the other interrupting controls and
                // sends a fixed plain-text body.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after all click listeners are set, but before any tick or
        // button press can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long milisegundos = duration * 1000;
        // The first countdown starts at the full 25,000 ms; it has the same tick logic as the
        // Continue timer.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long msUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    int progress = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = msUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is created here but shown only from the close dialog when the monthly
        // flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has fresh content.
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
        // The GIF restarts on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated Continue click so that the resume happens only
        // once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; it advances exactly like the right button, but adds
     * the whistle and resets the bar to 0.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle is on by default when the "pito" key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        Intent right = new Intent(M7.this, P15.class);
        startActivity(right);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the leave-routine dialog as soon as it is constructed; callers keep no
     * reference to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the two stay buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonCerrarTodo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguirHaciendo = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving clears this task's activity stack, opens C5N1E8, shows the interstitial
            // unless the monthly flag is true, and marks the countdown cancelled so no tick
            // advances to P15.
            buttonCerrarTodo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Staying only dismisses the dialog; the countdown stays paused until Continue is
            // pressed.
            buttonSeguirHaciendo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {

        // Each banner request registers DEVICE_ID as a test device.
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

    /**
     * The banner view is paused and resumed with the activity, and destroyed with it in onDestroy.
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
     * Called once from onCreate and again after each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
