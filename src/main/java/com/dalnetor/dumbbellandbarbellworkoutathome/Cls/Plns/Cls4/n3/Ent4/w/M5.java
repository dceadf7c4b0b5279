/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and its animated GIF,
 * counts down 20 seconds with a number and a progress bar, then whistles, announces the next
 * exercise by speech and opens P6. Buttons pause or resume the countdown, jump back to P5 or ahead
 * to P6, open details, share, or open an exit dialog. Pausing works through the shared isPaused
 * and isCanceled flags, which the running timer checks on each tick before cancelling itself,
 * while timeRemaining keeps the last ticked value so START can resume from it. The bottom banner
 * and the interstitial are displayed only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; START restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it once the screen
     * is visible again.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never saved reads as false, so no subscription is assumed until one is
        // stored.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FIJAR EN MODO RETRATO
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView INFO_CLASES = findViewById(R.id.buttonInfoClases);
        INFO_CLASES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown silently; the running timer stops
                // itself at its next tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened or read, the
            // exception is swallowed and the view stays blank.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // BOTON TOOL
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout INFO = findViewById(R.id.info);
        INFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF file name and the "video"
                // value as string extras.
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds
        final int duracion = 20;
        duration = duracion;

        //--------------------------------------------------------
        // AdMob
        //--------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //----------------------------------------------
        //バージョンアップ「月年」を購入したらバナー広告が非表示
        //----------------------------------------------
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(AdView.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(AdView.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        }

        /////////////////////////////START/////////////////////////////
        final ImageView START = findViewById(R.id.continuar);
        START.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                final long duration = timeRemaining;
                // Cancelling the old timer first keeps two timers from counting and writing
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: 20000 ms gives 20000 / 200 =
                            // 100, and 9800 ms gives 49.
                            int progress = (int) (millisUntilFinished / (duracion * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    final String start = getResources().getString(R.string.sn_weiter);
                    // Announces the resume only when the "voz" setting is on; it defaults to true
                    // when unset.
                    ttsManager.initQueue(start);
                }
            }
        });

        /////////////////////////////PAUSE/////////////////////////////
        final ImageView PAUSE = findViewById(R.id.pausa);
        PAUSE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here; it cancels itself at its next tick, and
                // timeRemaining keeps the last value it recorded.
                isPaused = true;
            }
        });

        /////////////////////////////LEFT/////////////////////////////
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer at its next tick, so it cannot fire
                // onCountdownFinish after this screen has already moved to P5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String btn = getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed by the current exercise's
                    // name.
                    final String speak = btn + ejercicioName;
                    ttsManager.initQueue(speak);
                }
                final Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Passing 0, 0 switches screens without an animation; finish() then removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////RIGHT/////////////////////////////
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String btn = getResources().getString(R.string.pausa);
                    // Unlike the left button, this announces the next exercise, matching what
                    // onCountdownFinish says when the time runs out.
                    final String speak = btn + ejercicioNext;
                    ttsManager.initQueue(speak);
                }
                final Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////EXIT/////////////////////////////
        final ImageView EXIT = findViewById(R.id.buttonClose);
        EXIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the countdown stays paused whether
                // the user leaves or carries on.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////////////////////////////SHARE/////////////////////////////
        final ImageView SHARE = findViewById(R.id.buttonShare);
        SHARE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the workout and sends a plain-text store link through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //-----------------------------------------------------------------------------------------------
        //*****************************************END BUTTONS*****************************************
        //-----------------------------------------------------------------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it mirrored, so it shrinks from the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is ready before any click handler or timer callback can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // The first countdown starts from 20 * 1000 = 20000 ms; its tick code matches the one in
        // the START listener.
        final long duration = duracion * 1000 + 0;

        // progressBar and textView are assigned above, before this timer starts, because its
        // onTick writes to both.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duracion * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //----------------------------------------------
        // Interstitial
        //----------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial whenever one is closed, so another is ready the next time the
        // user leaves.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial starts loading when the screen is created, whatever the
        // subscription state.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick runs the START listener, which restarts the countdown from timeRemaining
        // and plays the resume announcement.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets flagged for automatic resume; one the user paused
        // or left stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for a tick, since this screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it pauses the countdown
        // and asks through the exit dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar so it reads empty while the next screen opens.
        progressBar.setProgress(0);

        // Pito Final
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the announcement each depend on their own setting, "pito" and "voz",
            // both defaulting to true.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz Final
        if (sharedPref.getBoolean("voz", true)) {
            final String btn = getResources().getString(R.string.pausa);
            final String speak = btn + ejercicioNext;
            ttsManager.initQueue(speak);
        }
        // Cambio ejercicio
        Intent i = new Intent(this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The banner listener only passes its callbacks to the base class.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in case its view was not found in the layout.
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner: resume here, pause in onPause and destroy in
            // onDestroy.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again from onAdClosed; the ad is shown only from the exit
        // dialog.
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog on construction, so callers only need to create an instance;
         * tapping outside or Back dismisses it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons only dismiss the dialog; the countdown stays
                    // paused until the user presses START.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C4N3E4, then dismisses the dialog and finishes this activity.
                    // isCanceled stops the countdown at its next tick so it does not also jump to
                    // P6.
                    final Intent cls = new Intent(getApplicationContext(), C4N3E4.class);
                    startActivity(cls);
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial appears over the newly started C4N3E4 screen only when
                        // the monthly flag is false; for subscribers the nested lookups show
                        // nothing.
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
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
}
