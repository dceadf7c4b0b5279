/*
 * Runs a single timed exercise screen. It shows the exercise GIF from assets, counts down 35
 * seconds with a text timer and progress bar, and optionally speaks prompts through TTSManager and
 * plays a whistle. The timer is driven by the isPaused, isCanceled and timeRemaining fields. Any
 * pause, dialog or info screen only sets isPaused, and the next tick then cancels the timer.
 * Continuing builds a new timer from the saved remaining time. When time runs out or the arrows
 * are tapped, the screen hands off to Pause_7 or Pause_8 and finishes. Ads are shown unless the
 * monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, parsed in onCreate; it is both the timer length and the divisor
     * that scales ticks to progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise; the running timer checks it on each tick
     * and cancels itself, so setting it is enough to stop the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel the timer, and it
     * also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts from this value.
     * Before the first tick it still holds 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so the user counts as not subscribed until a true
     * value is stored.
     */
    public boolean getSubscribeItemValueFromPref(String strItemId) {
        return getPreferenceObject().getBoolean(strItemId, false);
    }

    /**
     * commit() writes synchronously, so the value can be read back immediately after this returns.
     */
    public void saveSubscribeItemValueToPref(String strItemId, boolean val) {
        getPreferenceEditObject().putBoolean(strItemId, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        ejercicioNext = getResources().getString(R.string.man_m1_16);
        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. If the asset cannot be opened, the
        // exception is swallowed and the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them; they become the extras
        // for the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eq = findViewById(R.id.ejer7);
        eq.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);
        // Opens the exercise detail screen. The GIF and countdown stop here and stay paused on
        // return until continue is tapped.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35, giving a 35 000 ms countdown below.
        String durationString = "35";
        duration = Integer.parseInt(durationString);
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses. The dialog's constructor is relied on to display it,
        // since the instance is not kept.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity7.this);
            }
        });

        // Only the monthly flag decides visibility. When it is true the banner is hidden and no ad
        // is requested; otherwise a banner ad is loaded.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        ImageView con = findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining. Any previous timer is cancelled first, so two timers
                // never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining_ = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the initial timer in onCreate; keep the two in step when
                // changing either.
                countDownTimer = new CountDownTimer(timeRemaining_, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: the divisor is 350, so 35 000 ms gives
                            // 100, 17 500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView paus = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer cancels itself on its next tick (within 100 ms),
        // and timeRemaining keeps the last ticked value.
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Going back: cancels the timer via the flags, announces the pause plus this exercise's
        // name, and opens Pause_7.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz=getResources().getString(R.string.pausa);
                    String nxt=ejercicioName;
                    ttsManager.initQueue(voz+nxt);
                }
                // The zero transition animations make the swap look instant. finish() removes this
                // screen so it is not left behind in the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skipping forward follows the same path as a finished countdown, to Pause_8, but without
        // the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz=getResources().getString(R.string.pausa);
                    String nxt=ejercicioNext;
                    ttsManager.initQueue(voz+nxt);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Pauses behind the confirm dialog. Dismissing it leaves the exercise paused until
        // continue is tapped.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        // Shares the app's store page as plain text through the system chooser, pausing the
        // exercise first.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached; the listeners only reach ttsManager when
        // tapped, by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35 000 ms. Ticks come every 100 ms, and the text shows whole
        // seconds by integer division, e.g. 34 999 ms shows 34.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer still delivers one tick; it is discarded, cancel()
                // stops further ticks, and timeRemaining is not overwritten.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The listener reloads an interstitial each time one is closed, so one is ready for the
        // next exit through the close dialog.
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
    /**
     * Plays the GIF again when the screen becomes visible. Tapping continue programmatically
     * resumes the countdown, and the resume prompt is spoken when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a screen already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from the timer's onFinish. The bar is forced to 0 because the last tick may have
     * shown a higher value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" preference (default true) controls the whistle, independently of the "voz"
        // speech setting.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz=getResources().getString(R.string.pausa);
            String nxt=ejercicioNext;
            ttsManager.initQueue(voz+nxt);
        }
        // Hands over to Pause_8 and finishes, so this activity does not remain under the rest
        // screen.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Builds the banner request and loads it; the listener callbacks are empty, so load and close
     * events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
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
     * The banner's resume, pause and destroy follow the activity lifecycle; the null checks cover
     * a banner view that could not be found.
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
     * Constructing an instance builds and shows the exit confirmation; the object itself is not
     * kept by callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss; they do not restart the timer, which waits for the
            // continue button on the screen.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting returns to the routine screen; the interstitial is shown only when
                    // the monthly flag is not true.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so that any timer tick still pending cancels instead of
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Same effect as the close icon: it dismisses only.
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a fresh interstitial; called once from onCreate and again from onAdClosed after each
     * display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
