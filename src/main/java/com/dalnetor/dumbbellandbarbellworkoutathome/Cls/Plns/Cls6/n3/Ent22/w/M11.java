/*
 * Runs one timed exercise screen of a workout. It shows a title, an image and an animated GIF from
 * assets, counts 35 seconds down on a progress bar and timer text, and then moves on to P12. Two
 * CountDownTimer instances share timeRemaining, isPaused and isCanceled: a tick that sees either
 * flag cancels its own timer, and the continue icon starts a new timer from the last saved
 * remaining time. The left and right icons jump to P11 or P12, and both routes, like the timer
 * running out, finish this activity. Spoken cues and a whistle depend on the "voz" and "pito"
 * default preferences, while subscription flags in a separate preference file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's total milliseconds and is the divisor
     * scale for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * The pause and cancel flags are only read inside timer ticks, so setting either one stops a
     * running timer at its next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue icon restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags and is separate
        // from the default preferences that store "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String iteam) {
        // A key that was never saved reads as false, so a user with no stored flags is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(iteam, false);
    }
    public void saveSubscribeItemValueToPref(String iteam, boolean booleanValue){
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(iteam, booleanValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonDialogInfoClass = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialogInfoClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the timer as paused before the info dialog opens. The
                // countdown stays stopped until the continue icon is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialogInfoClases6 = new DialogInfoClases6Nivel1Entreno22(M11.this);
            }
        });

        // Values specific to this exercise. ejercicioNext is the name spoken when the screen moves
        // forward to P12.
        ejercicioName     = getResources().getString(R.string.z88);
        ejercicioDesc     = getResources().getString(R.string.Desc_z88);
        ejercicioGif      = "z88.gif";
        ejercicioVideo    = "rOk4p4_Rjdc";
        ejercicioNext     = getResources().getString(R.string.z93);

        ImageView ejercicioImage = (ImageView)findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        TextView ejercicioTitle = (TextView)findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view is
        // left without content.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final local copies are what the info listener below captures and passes on as
        // extras.
        final String titu  = ejercicioName;
        final String des   = ejercicioDesc;
        final String g     = ejercicioGif;
        final String v     = ejercicioVideo;


        ImageView ejercicio11 = (ImageView)findViewById(R.id.ejer11);
        ejercicio11.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout buttonInfo = (LinearLayout)findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the extras under the keys "titulo", "desc", "gif" and
                // "video". The timer is left paused.
                Intent iInfo = new Intent(M11.this, DetailActCls.class);
                iInfo.putExtra("titulo",titu);
                iInfo.putExtra("desc",des);
                iInfo.putExtra("gif",g);
                iInfo.putExtra("video",v);
                startActivity(iInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is 35 seconds, so the first countdown runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner ends up GONE whenever the monthly flag is true, whatever the other two flags
        // hold, because the inner branches set the same visibility. Only when the monthly flag is
        // false does a banner ad load.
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


        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;
                // The new timer runs for the remaining time saved at the last unpaused tick, with
                // ticks every 100 ms.
                long remainingTime = timeRemaining;
                // The old timer is cancelled first because isPaused has just been reset to false.
                // Without this, an earlier timer could keep ticking alongside the new one and call
                // onCountdownFinish twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress scales linearly over the whole duration: with duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();



                // Voice cues are on by default when "voz" has never been set.
                if(sharedPref.getBoolean("voz",true)) {
                                       String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();


                if(sharedPref.getBoolean("voz",true)) {
                                       String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }


                // The flag is set last. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });


        final ImageView Left = (ImageView)findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting both flags makes any pending tick cancel the timer before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz",true)) {
                                       String pausa = getResources().getString(R.string.pausa);
                    String nombre_ejer = ejercicioName;
                    // The cue text and the exercise name are joined with no separator.
                    ttsManager.initQueue(pausa+nombre_ejer);
                }


                // Moves back to P11 with no transition animation, then finishes so this screen
                // does not stay on the back stack.
                Intent iLeft = new Intent(M11.this, P11.class);
                startActivity(iLeft);
                overridePendingTransition(0, 0);


                M11.this.finish();

            }
        });


        final ImageView Right = (ImageView)findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same flow as the left icon, but it speaks the next exercise's name and opens
                // P12. This is the same target the countdown reaches when it runs out.
                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz",true)) {

                                        String pausa = getResources().getString(R.string.pausa);
                    String nombre_ejer_next = ejercicioNext;
                    ttsManager.initQueue(pausa+nombre_ejer_next);
                }


                Intent iRight = new Intent(M11.this, P12.class);
                startActivity(iRight);
                overridePendingTransition(0, 0);


                M11.this.finish();

            }
        });


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it pauses the timer and GIF and asks
                // for confirmation through DialogCerrarRutina.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, with the
                // timer paused.
                final String appName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        appName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn mirrored as the progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager is created only here, after the listeners above are registered. Those
        // listeners read it only when tapped, but onCountdownFinish and the voice branches depend
        // on this assignment.
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);
        // 35 × 1000 = 35000 ms, ticking every 100 ms. This first timer starts as soon as onCreate
        // runs.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a later show() has an
        // ad to load from.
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
        // Resumes a countdown interrupted by onStop by clicking the continue icon in code, which
        // restarts from timeRemaining and replays the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actively running is remembered for resumption. A countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses and opens the exit confirmation
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Building the object is what shows the dialog; the instance itself is not kept. As an
         * inner class, it reads and changes the activity's flags and ads.
         */
        private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be dismissed with back or an outside tap, which, like the close and
        // continue buttons, only dismisses it and leaves the timer paused.
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                // Exiting opens Clase6Nivel3Entreno22, shows the interstitial only when the
                // monthly flag is false, sets isCanceled and finishes this activity.
                Intent i = new Intent(getApplicationContext(),
                        Clase6Nivel3Entreno22.class);
                startActivity(i);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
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

    /**
     * Called when either timer runs out. It empties the bar, plays the whistle unless "pito" is
     * false, speaks the cue plus the next exercise name unless "voz" is false, then replaces this
     * screen with P12 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
                       SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
                       String pausa = getResources().getString(R.string.pausa);
            String nombre_ejer_next = ejercicioNext;
            ttsManager.initQueue(pausa+nombre_ejer_next);
        }


        Intent iRight = new Intent(M11.this, P12.class);
        startActivity(iRight);
        overridePendingTransition(0, 0);


        M11.this.finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {

        super.onResume();
        // Banner lifecycle calls are forwarded in onResume, onPause and onDestroy. The null check
        // guards the case where onCreate did not assign the banner.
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
        // Loads a fresh interstitial with the same test device. It runs once at creation and again
        // after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
