/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF from
 * assets, counts down 20 seconds on a text label and a progress bar, then opens P4. Pause, info,
 * share and close actions set isPaused, which the timer's next tick reads in order to cancel
 * itself. Continuing builds a new timer from timeRemaining, the last ticked value, and onStop and
 * onStart reuse that path so a running countdown stops in the background and restarts on return.
 * Spoken cues and a whistle play when the default preferences allow them, and ads show unless the
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; it is used only from click handlers and the end of the
     * countdown, which all run after that.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds. The countdown starts at duration * 1000 ms, and the divisor
     * duration * 10 maps that span onto a progress of 0 to 100.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Set by every action that stops the countdown. The timer does not stop at once; it cancels
     * itself at its next tick when it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting the routine. Like isPaused, it makes the
     * next tick cancel the timer, and only continuar clears it.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick, and the length given to the new timer that
     * continuar builds. It is not updated while paused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Name, description, asset GIF file, video id and the name spoken as the next exercise. They
     * are filled in onCreate and read by the listeners and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this file, opened with mode 0, apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); }
    /**
     * Absent keys read as false, so a user with no stored flag is treated as unsubscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) { return getPreferenceObject().getBoolean(item, false); }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and returns only after the flag is saved.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown at its next tick, and it stays stopped
                // after the dialog until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno3(M3.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into a byte array that GifImageView decodes. If
            // reading fails, the exception is swallowed and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Passes the exercise's text, GIF file and video id as extras. The countdown is
                // paused first and stays paused on return until continuar is pressed.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // Default preferences hold "voz" for spoken cues and "pito" for the whistle; both count as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. With that flag false, a banner
        // ad is requested instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else
            setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes after any pause by restarting the GIF and clearing both flags. The old
                // timer is cancelled and replaced so two timers never tick at once.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the time left at the last tick, with a 100 ms tick
                // interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds come from integer division, so 19999 ms shows 19.
                            textView.setText("" + millisUntilFinished / 1000);
                        // Example with duration 20: the divisor is 200, so 20000 ms left gives
                        // 100, 10000 gives 50 and 150 gives 0.
                        int px = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(px);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            // This is where pausing or canceling takes effect. The timer stops on
                            // the first tick after a flag is set, and timeRemaining keeps the
                            // value from the tick before.
                            cancel();
                            return;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(back);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag, so the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(back);
                }
                isPaused=true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still due cancels the timer instead of updating
                // this screen's views.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pause phrase followed by the current exercise name,
                    // queued before switching to P3.
                    String back = (pausa + ejercicioName);
                    ttsManager.initQueue(back);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // A zero transition swaps screens without animation, and finish removes this
                // screen so back does not return to it.
                overridePendingTransition(0, 0); finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the next exercise name, the same cue onCountdownFinish gives before
                    // it also opens P4.
                    String back = (pausa + ejercicioNext);
                    ttsManager.initQueue(back);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); finish();
            }
        });



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit confirmation. The countdown stays paused even if the dialog is
                // dismissed, until continuar is pressed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses the workout, then sends a fixed plain-text link through the system share
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress goes from 100 down to 0 over the exercise duration
         countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Same tick logic as the timer built in continuar; this first run covers the full
            // duration * 1000 ms.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int px = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(px);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                    return;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded here and requested again after each close through the
        // listener, so a fresh ad is fetched for the next show.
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
        // Restarts the GIF animation that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming from the background follows the same path
            // as a tap, including building a new timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Shared end of the countdown: it clears the bar, plays the whistle and speaks the next
     * exercise when enabled, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String back = (pausa + ejercicioNext);
            ttsManager.initQueue(back);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); finish();
    }


    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is all
     * callers need.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back just dismisses it, as the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, then C4N2E3 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
                    // The interstitial is shown only when the monthly flag is false, the same test
                    // that decides the banner.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    else
                    { mInterstitialAd.show(); }
                    // Makes any tick still due cancel the timer rather than update the closing
                    // screen.
                    isCanceled = true;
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
     * Test-device identifier attached to every ad request built here, both banner and
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Requests a banner ad. The listener's callbacks are empty, so loading and closing trigger
     * nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Forwards the activity's resume, pause and destroy to the banner so the ad view follows the
     * screen's lifecycle.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time. It is called once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
