/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, then counts down 35 seconds with a seconds label and a progress bar. When the countdown
 * ends or the right arrow is tapped, it moves to Pause_10; the left arrow moves to Pause_9. Every
 * tick checks two flags, isPaused and isCanceled, and cancels the timer if either is set, so
 * timeRemaining keeps the last unpaused value and the continue button builds a fresh timer from
 * it. onStop and onStart use resumeOnStart to carry a running countdown across the screen being
 * hidden. Voice and whistle are governed by flags in the default preferences, while subscription
 * flags in a separate file decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Its progress is set to a value derived from the remaining time; the bar is rotated 180
     * degrees in onCreate, so it drains in the opposite visual direction.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every button that leaves or covers the workout; the timer callbacks test it instead
     * of being cancelled directly, so a pause takes effect on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for good (arrows, exit); unlike isPaused, it is cleared only
     * by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; it stays 0 until
     * the first such tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    // Your development device: can be found in Logcat
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Shared preference file name
    public static final String PREF_FILE = "MyPrfDB";

    //It returns the preference object of the file that contains the application state
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private access; this file is separate from the default preferences read into
        // sharedPref for the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //It retrieves the boolean value of the key provided. It is used to check items are available or not.
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    //It saves the key and its boolean value in preferences. It is used to lock/unlock items.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and its boolean result is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        this.ejercicioName = getResources().getString(R.string.man_m8_13);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        this.ejercicioGif = "man_m8_13.gif";
        this.ejercicioVideo = "PvTe4FS6EcA";
        this.ejercicioNext = getResources().getString(R.string.barra_m8_6);

        ImageView imageViewFullBackground = (ImageView) findViewById(R.id.image);
        imageViewFullBackground.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(this.ejercicioGif);
            // The whole GIF is read into memory because the view takes a byte array; if the asset
            // can't be opened or read, the screen continues without the animation.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies let the anonymous listener below send the values set at this point.
        final String titulo2 = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ImageView ej = (ImageView) findViewById(R.id.ejer9);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown cancels itself on its next tick, and
                // onStop sees the timer as already paused, so the user resumes with the continue
                // button on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; all timer and progress arithmetic below is derived
        // from it.
        this.duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity9.this);
            }
        });


        // load Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true, the banner is hidden and never
        // loaded; otherwise the banner request is made.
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
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the remaining milliseconds; the old timer is cancelled first so
                // that two timers never tick at once.
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350 for 35 s, so 35000 ms left gives 100 and 17500
                            // ms gives 50; the value is the percentage of time still left.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Update progress based on remaining time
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

                // Voice defaults to on when the "voz" key was never saved.
                boolean enabledVoz = sharedPref.getBoolean("voz", true);
                if (enabledVoz) {
                    String wait = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wait);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation stops immediately; the countdown stops on its next tick once
                // isPaused is set below.
                gifImageView.stopAnimation();


                boolean enabledVoz = sharedPref.getBoolean("voz", true);
                if (enabledVoz) {
                    String wait = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wait);
                }


                isPaused = true;
            }
        });


        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so any tick still queued cancels the timer
                // instead of updating views or calling onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                boolean enabledVoz = sharedPref.getBoolean("voz", true);
                if (enabledVoz) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String sound = ejercicioName;
                    // The spoken text is the "pausa" string followed directly by this exercise's
                    // name, with no separator added here.
                    ttsManager.initQueue(textToSpeak + sound);
                }
                Intent newIntent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(newIntent);
                // Disables the transition animation; finish removes this screen so that back from
                // the pause screen does not return here.
                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean enabledVoz = sharedPref.getBoolean("voz", true);
                if (enabledVoz) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String sound = ejercicioNext;
                    // Announces the upcoming exercise, the same text onCountdownFinish speaks when
                    // time runs out.
                    ttsManager.initQueue(textToSpeak + sound);
                }
                Intent newIntent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(newIntent);
                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();

            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object builds and shows the dialog; pausing makes the countdown
                // stop on its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the other side as progress
        // falls.
        this.progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);


        // Created before any click can arrive; every listener above runs only after onCreate
        // returns, so ttsManager is set by then.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms; the first tick's value divided by 1000 shows
        // 34 when just under 35000 ms remain, because integer division truncates.
        long durationMillis = duration * 1000; // Convert duration to milliseconds
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same formula as in the resumed timer; the two anonymous timers must stay in
                    // step if duration changes.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Update progress based on remaining time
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


//ad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean showInterstitial = mInterstitialAd.isLoaded();
        // After each interstitial is closed, a new one is requested, so a later exit can show a
        // loaded ad.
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
        // Restarts the GIF on every return, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resume; screens that paused it themselves
        // (detail, share, dialogs) leave resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it opens the exit
        // dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish; it whistles if "pito" is on, speaks the next exercise
     * name if "voz" is on, and moves to Pause_10 without animation.
     */
    private void onCountdownFinish() {
        // Clears the bar explicitly because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        boolean enabledPito = sharedPref.getBoolean("pito", true);
        if (enabledPito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean enabledVoz = sharedPref.getBoolean("voz", true);
        if (enabledVoz) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String sound = ejercicioNext;
            ttsManager.initQueue(textToSpeak + sound);
        }
        Intent newIntent = new Intent(MainActivity9.this, Pause_10.class);
        MainActivity9.this.startActivity(newIntent);
        MainActivity9.this.overridePendingTransition(0, 0);
        MainActivity9.this.finish();


    }

    /**
     * Exists only for its constructor, which builds and shows the exit dialog; callers keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context1) {
            final Dialog dialog = new Dialog(context1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets outside taps dismiss it, leaving the countdown paused just
            // like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; the caller already set isPaused,
                    // so the user must tap the screen's continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the level's class list before finishing this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown on its next tick. Then the dialog is dismissed and this
                    // screen is finished.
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
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner may be null if the layout lacks it; the same guard appears in onPause and
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //Loads a new interstitial ad
    private void requestNewInterstitial() {
        // Uses the same test device setting as the banner; called once in onCreate and again after
        // each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
