/*
 * Runs one timed exercise screen: it shows a title and an animated GIF read from assets, counts
 * down 50 seconds on a text view and progress bar, and speaks cues through TTSManager when the
 * "voz" setting allows it. Buttons pause or resume the count, open detail and info screens, share
 * a store link, move back to P3 or on to P4, or close the routine through a dialog. The fields
 * isPaused, isCanceled and timeRemaining are shared by the click handlers, the lifecycle callbacks
 * and each timer. Every timer checks the two flags on each tick and cancels itself when either is
 * set, and Resume starts a new timer from timeRemaining. A banner ad and an interstitial ad are
 * requested unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this private preference file, while the voice and whistle
     * settings are read from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, fixed at 50 in onCreate; it is also the divisor base for
     * progress, where millis / (duration * 10) maps the full length onto 0..100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Resume restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns; its boolean
        // result is not used.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        ejercicioGif = "z21" +".gif";
        ejercicioVideo = "MXCiTkb6AOU";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

//        GIF //
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the exception is ignored and the screen continues without the
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the info listener, which sends the values held when
        // onCreate ran.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //PESOS
        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btninfo = findViewById(R.id.info);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick, so the count is frozen while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity = new Intent(M3.this, DetailActCls.class);
                activity.putExtra("titulo", titulo1);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 50 seconds, used below as 50 * 1000 = 50000 ms for the first timer.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases=findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(M3.this);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the inner
        // biyearly and yearly checks only set GONE again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ){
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

        ImageView Resume = findViewById(R.id.continuar);
        Resume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks update the screen; without this
                // the ticks would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume cancels the old timer and builds a fresh one; it starts from the time left
                // at the last tick.
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick handler is the same as the first timer's, so progress and text continue
                // from where the pause left them.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 50, 25000 ms left gives 25000 / 500 = 50,
                            // half of the bar.
                            int progress = (int) ((millisUntilFinished / ((duration) * 10)));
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

                String s;
                if(sharedPref.getBoolean("voz", true)) {
                    s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        // Pause only sets the flag; the timer stops itself on its next tick, at most one 100 ms
        // interval later, and timeRemaining keeps the last value written before that.
        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                String s;
                if(sharedPref.getBoolean("voz", true)) {
                    s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        ImageView Back = findViewById(R.id.left);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel on its next tick, so it cannot
                // reach onFinish and open P4 after this screen moves to P3.
                isPaused = true;
                isCanceled = true;
                String s;
                String e;
                if(sharedPref.getBoolean("voz", true)) {
                    s = getResources().getString(R.string.pausa);
                    e = ejercicioName;
                    ttsManager.initQueue(s + e);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the previous exercise instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Weiter = findViewById(R.id.right);
        Weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as Back, but moves on to P4 and announces the next exercise name instead of
                // this one.
                isPaused = true;
                isCanceled = true;
                String s;
                String n;
                if(sharedPref.getBoolean("voz", true)) {
                    s = getResources().getString(R.string.pausa);
                    n = ejercicioNext;
                    ttsManager.initQueue(s + n);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView CerrarRutina=findViewById(R.id.buttonClose);
        CerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the count is paused as well; dismissing it without
                // leaving keeps isPaused set, so the user must press Resume to continue.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views and the TTS manager must be set before the timer starts below, because its
        // ticks write to the text view and progress bar and the handlers speak through ttsManager.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks from the opposite side as the
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long duration1 =  duration * 1000;

        // Ticks every 100 ms; the text shows whole seconds by truncation, so 49999 ms shows 49.
        countDownTimer = new CountDownTimer(duration1, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / ((duration) * 10)));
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

        // INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so another is loading for the
        // next exit.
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
        // Runs on each return to the foreground, including the first start, undoing the stop done
        // in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Resume handler, so returning to the app clears the flags, restarts the
            // count from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for auto-resume; one the user paused
        // stays paused when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses and asks through the close dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor; the instance is not kept, and being an
     * inner class lets it call this activity's startActivity, finish and preference helpers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton_x = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton_EXIT = dialog.findViewById(R.id.buttonSalir);
            Button dialogButton_NEXT = dialog.findViewById(R.id.buttonContinuar);
            dialogButton_x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButton_EXIT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to Cl3Act; the interstitial is shown only when the monthly flag is
                    // false, and the nested biyearly and yearly checks run no code.
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    }   else {
                        mInterstitialAd.show();
                    }
                    // Marks the count as cancelled before finish, so a timer still ticking cannot
                    // reach onFinish and open P4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButton_NEXT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from onFinish of whichever timer is current; it clears the bar, whistles if "pito"
     * is on (default true), announces the next exercise if "voz" is on, then replaces this screen
     * with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        String s;
        String n;
        if(sharedPref.getBoolean("voz", true)) {
            s = getResources().getString(R.string.pausa);
            n = ejercicioNext;
            ttsManager.initQueue(s + n);
        }
        Intent intent4 = new Intent(this, P4.class);
        startActivity(intent4);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is taken from the layout in onCreate; the null check keeps these
        // lifecycle calls from failing if it is absent.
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
     * Used at startup and after each close, so mInterstitialAd holds the latest requested ad when
     * the exit button calls show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
