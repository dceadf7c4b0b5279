/*
 * Runs one timed exercise screen: a title, a GIF read from the app's assets, and a 40-second
 * countdown that drives a rotated progress bar and a seconds label. The shared flags isPaused and
 * isCanceled gate every timer tick. Pause, info, close and back set isPaused, so the running timer
 * cancels itself on its next tick, and the continue button builds a new timer from the saved
 * timeRemaining. When a countdown ends, or the right arrow is tapped, the screen may whistle and
 * speak the next exercise name, then opens P2, while onStop and onStart suspend and later resume a
 * running countdown. The bottom banner loads only when the stored monthly subscription flag is
 * false, and the interstitial is shown on leaving only in that same case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Names the preferences file that holds the subscription booleans; it is separate from the
     * default preferences read into sharedPref for the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key yields false, so a subscription counts as inactive until a true value has been
     * saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Filled in onCreate; ejercicioNext is appended to the spoken "pausa" phrase when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;



    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the
     * bar's range consistent.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;



    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";

        ejercicioNext = getResources().getString(R.string.z03);

        ImageView iv = (ImageView)findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_01);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory before it is handed to the view; an IOException
            // leaves the screen without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1img1 = (ImageView) findViewById(R.id.ejer1);
        ejer1img1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the details screen pauses the exercise first, so the timer cancels on its next
        // tick; the user resumes it with continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, so the first countdown runs for 40,000 ms.
        duration = Integer.parseInt("40");

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF and the timer are paused before DC1ActM7 is constructed with this
                // activity.
                new DC1ActM7(M1.this);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden and never
        // loaded, and when it is false an ad is requested.
        boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (m != false) {
            mBottomBanner.setVisibility(View.GONE);
            boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (b != false) {
                mBottomBanner.setVisibility(View.GONE);
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (y != false) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        

        // CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a countdown is running, because neither flag is set then.
                if (!isPaused && !isCanceled) {
                    return;
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 23,400 ms left makes the new timer run 23,400 ms.
                final long durationInMilliseconds = timeRemaining;

                // Cancelling the old timer keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10, which is 400 for 40 s: 40,000 ms gives 100
                            // and 23,400 ms gives 58, so the bar falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops on the first tick after a flag is set, not at the
                            // click itself, so timeRemaining holds the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on by default when "voz" has never been stored.
                boolean vz = sharedPref.getBoolean("voz", true);
                    if (vz == true) {
                        String text = getResources().getString(R.string.sn_weiter);
                        // ttsManager is created later in onCreate but before any click can arrive,
                        // so it is set by the time this runs.
                        ttsManager.initQueue(text);
                    }

            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean vz = sharedPref.getBoolean("voz", true);
                if (vz == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // No timer is touched here; the running one cancels itself on its next tick once
                // this flag is set.
                isPaused = true;
            }
        });

        // LEFT IMG
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used.
                DialogCerrarRutina dCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // RIGHT IMG
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels and continue stays available;
                // unlike onCountdownFinish, this does not call finish(), so this screen stays on
                // the back stack.
                isPaused = true;
                isCanceled = true;
                boolean vz = sharedPref.getBoolean("voz", true);
                if (vz == true) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0, 0 switches to P2 with no transition animation.
                overridePendingTransition(0, 0);
            }
        });

        // CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a fixed store link as plain text through the system chooser, after
                // pausing the exercise.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer and before any listener can fire, since every speaking
        // path calls initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, with a tick every 100 ms.
        final int durationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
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


        // onAdClosed requests a new ad, so after each showing another one starts loading for the
        // next exit.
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
        // resumeOnStart is only true if onStop interrupted a live countdown; performClick runs the
        // continue listener, which passes its guard because onStop set isPaused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, instead of waiting for the next tick, stops the timer right away;
            // timeRemaining keeps the last ticked value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the exercise while it is
        // shown.
        DialogCerrarRutina dCerrarRutina = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Ticks arrive every 100 ms, so the last tick can leave the bar above zero; this resets
        // it.
        progressBar.setProgress(0);

        // The whistle is on by default when "pito" has never been stored.
        boolean p = sharedPref.getBoolean("pito", true);
        if (p == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean v = sharedPref.getBoolean("voz", true);
        if (v == true) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // This screen is finished, so going back from P2 does not return to a completed countdown.
        finish();
    }

    /**
     * Exit confirmation dialog; it uses the outer activity's preferences, flags and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it; isPaused stays true and the user
            // must press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close Button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Botón Home Menu
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
                    // Leaving opens C1ActM7; the interstitial is shown only when the monthly flag
                    // is false.
                    boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (m != false) {

                        boolean b = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (b != false) {


                            boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (y != false) {


                            }
                        }


                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as ended, so the onStop that follows finish() does not
                    // set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Shown from the constructor, so creating the object is enough to display it.
            dialog.show();

        }
    }

    /**
     * Loads the banner with DEVICE_ID registered as a test device; the listener is set after
     * loadAd and its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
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
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner; the null check
     * covers the case where the layout lookup returned nothing.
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
     * Called once from onCreate and again after each close, so the interstitial is reloaded each
     * time it is dismissed.
     */
    private void requestNewInterstitial() {
        String testDeviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
