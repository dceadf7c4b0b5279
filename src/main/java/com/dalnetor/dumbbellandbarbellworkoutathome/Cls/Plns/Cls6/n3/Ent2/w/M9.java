/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 45 seconds with a number and a progress bar, and then opens P15. The
 * isPaused and isCanceled flags are shared by every button, lifecycle method and timer. A running
 * timer cancels itself on its next tick once either flag is set, and continuing builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to pause and later resume a
 * countdown that was running when the screen was hidden. Voice and whistle cues follow switches in
 * the default preferences, while ads follow subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Pause signal read by both timers' onTick. Every pause-like action sets it, and only the
     * continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit dialog), so a timer that is still
     * alive stops for good and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each running tick and used as the start value of the timer
     * that continuar builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes what the system
     * interrupted but never a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Length in seconds; it also scales the progress computation in onTick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving on to P15.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. Subscription flags live in this file, apart from the default
     * preferences that hold the voz and pito switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences myPref = getPreferenceObject();
        // A key that was never written reads as false, so a fresh install counts as unsubscribed.
        return myPref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor myPrefEdit = getPreferenceEditObject();
        // commit writes synchronously, so a read right after this call sees the new value.
        myPrefEdit.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first lets the countdown stop on its next tick while the info dialog is
                // open; the user resumes with continuar.
                new DialogInfoClases6Nivel3Entreno2(M9.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView mage0 = findViewById(R.id.image);
        mage0.setImageResource(R.drawable.clases_06);

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the catch does nothing and the view shows no animation; the
        // countdown below still starts.
        try {
            byte[] decodeString = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodeString);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView mage = findViewById(R.id.ejer9);
        mage.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise through the extras keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds, so the first timer runs for 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden (the nested
        // checks hide it again), otherwise an ad is requested, so a user with only the biyearly or
        // yearly flag set still sees the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume from the time left when the previous timer was stopped
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A 100 ms tick interval means a pause takes effect within about one tick; the new
                // timer uses the same tick logic as the one built in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0 over the timer: with duration 45,
                            // 45000 / 450 = 100 at the start and 22500 / 450 = 50 halfway; the
                            // text uses whole seconds, so 44999 ms shows 44.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voz switch defaults to true when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String mes1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mes1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mes1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mes1);
                }
                // The flag is set after the cue is queued; the timer stops on its next tick, so
                // timeRemaining keeps the value from the last tick that ran.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving makes the running timer cancel itself and
                // keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mes1 = getResources().getString(R.string.pausa);
                    String mes2 = ejercicioName;
                    ttsManager.initQueue(mes1 + mes2);
                }

                // The zero transition removes the switch animation, and finish takes this screen
                // off the back stack so returning does not show a stale countdown.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mes1 = getResources().getString(R.string.pausa);
                    String mes2 = ejercicioNext;
                    ttsManager.initQueue(mes1 + mes2);
                }

                // Same destination as onCountdownFinish, reached here before time runs out.
                Intent intent = new Intent(M9 .this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogCerrarRutina builds and shows itself in its constructor; the countdown
                // pauses while it is open.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so it shrinks toward the opposite end as
        // the value falls toward 0.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Created inside onCreate, so it exists before any click handler can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, which rebuilds the timer from timeRemaining
            // and also speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen is left through a button, both flags are already true, so nothing is
        // scheduled.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back opens the exit dialog instead of closing the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog; dismissing leaves isPaused true, so
            // the countdown waits for continuar.
            dialog.setCancelable(true);

            // A transparent window background lets only the dialog layout's own content show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and Clase6Nivel3Entreno2 is then started as the new
                    // screen.
                    M9.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; the other
                    // branch shows nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Setting this stops any timer still alive on its next tick.
                    isCanceled = true;
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                // Continue only closes the dialog; the countdown stays paused until continuar is
                // pressed.
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called from onFinish of whichever timer is running. The bar is set to 0 because the last
     * tick may have left it above zero. The whistle follows the pito switch, which defaults to
     * true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mes1 = getResources().getString(R.string.pausa);
            String mes2 = ejercicioNext;
            ttsManager.initQueue(mes1 + mes2);
        }
        // Same destination as the right button, so finishing and skipping both lead to P15.
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID. Both listener callbacks are empty, so loading or
        // closing the banner changes nothing on the screen.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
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

        // The banner is paused, resumed and destroyed together with the activity, including when
        // it is hidden for subscribers.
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

    private void requestNewInterstitial()
    {
        // Called once at the end of onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
