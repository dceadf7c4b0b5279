/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, and counts down 25 seconds on a label and a progress bar. When the count
 * reaches zero it plays a whistle and speaks the exercise name, each only if its preference toggle
 * is on, then opens M6 and finishes the task's activities. Pausing works through shared flags:
 * buttons and lifecycle callbacks set isPaused or isCanceled, the running timer cancels itself on
 * its next tick, and timeRemaining keeps the last ticked value so the continue button can start a
 * fresh timer from there. Boolean subscription flags in a private preference file decide whether a
 * banner loads and whether an interstitial is shown on quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-locked screen whose fields are shared by the click listeners, both timers and the
 * lifecycle callbacks, so a change to one flag changes how all of them behave.
 */
public class P6 extends AppCompatActivity {

    /**
     * Name of an app-private preference file (mode 0, MODE_PRIVATE) holding one boolean per
     * subscription ID. It is separate from the default preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE,
            0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {  return getApplicationContext().getSharedPreferences(PREF_FILE,
            0).edit();
    }
    /**
     * Returns false for an ID that was never saved, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {   return getPreferenceObject().getBoolean(subscribeId,
            false);
    }
    /**
     * commit() writes synchronously and returns only once the write is done.
     */
    public void saveSubscribeItemValueToPref(String subscribeId,
                                             boolean value) {   getPreferenceEditObject().putBoolean(subscribeId,
            value).commit();
    }

    private TTSManager ttsManager= null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * The running timer checks this on every 100 ms tick and cancels itself, so a pause takes
     * effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the routine. It stops the timer the same way as isPaused and also keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used by the continue button as the length of the
     * replacement timer. It stays 0 until a tick runs, and then a continue starts a zero-length
     * timer.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicio0Name;

    /**
     * Building an instance shows the quit dialog, so callers only construct it. The close icon,
     * the continue button and an outside tap all just dismiss it without clearing isPaused, so the
     * countdown stays stopped until continue is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task before
                    // C5N3E8 starts, so back from there does not return here.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E8.class));

                    // The interstitial is shown exactly when the monthly flag is false; the two
                    // inner checks have empty bodies and change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // mInterstitialAd is assigned at the end of onCreate, and this dialog
                        // opens only from a later tap or back press, so the reference is set by
                        // then.
                        mInterstitialAd.show();
                    }

                    // Marks the routine as abandoned, so onStop does not schedule a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(P6.this);
            }
        });

        // ejercicio0Name is spoken by the left button; ejercicioName is spoken by the right button
        // and at the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);

        // An asset file name. It is loaded below and also passed, with the video string, to the
        // detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array before the view gets it, so the GIF stays
            // in memory while this screen lives.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){}

        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the detail screen opens. Because isPaused is
                // already set, onStop does not mark a resume, so returning leaves the timer
                // stopped until continue is tapped.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView)findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // The monthly flag alone decides: if it is true the banner is hidden and no ad is
        // requested, otherwise the banner loads. The nested checks only hide it again.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Keys "pito" and "voz" in the default preferences gate the whistle and the spoken cues;
        // both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P6.this);

        // Step length in seconds. The timer below runs duration * 1000 = 25000 ms and ticks every
        // 100 ms.
        duration = Integer.parseInt("25");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init must run before any initQueue call; every spoken cue on this screen goes through
        // this one instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long a) {
                // The timer cancels from inside its own tick, so once a flag is set no later tick
                // updates the label, the bar or timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: a tick at a = 24900 shows "24", and the final
                    // second shows "0".
                    textView.setText("" + a / 1000);
                    // remaining time as a percentage of the full duration
                    int progress = (int) (a / (duration * 10));
                    // With duration 25 the divisor is 250, so a = 12500 gives 50 and a = 24900
                    // gives 99.
                    progressBar.setProgress(progress);

                    // Only ticks that pass the flag check write this, so after a pause it holds
                    // the last tick before the flag was seen.
                    timeRemaining = a;
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textPlay = ejercicioName;
                    ttsManager.initQueue(textPlay);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M6 cannot reach this step. The left and right buttons use finish() instead.
                finishAffinity();
            }
        }.start();

        ImageView close =(ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit dialog, then stops the GIF and pauses the countdown.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();;
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();;
                isPaused = true;

                // Plain-text share through the system chooser; the countdown stays paused after
                // returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textPlay= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textPlay);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is copied before the old timer is cancelled. Assigning the new
                // timer to countDownTimer lets onStop and later taps cancel the current one, and
                // tapping while the timer runs restarts it from the last tick.
                long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // to both. Progress still divides by the full duration: resuming at 12500 ms puts
                // the bar at 50 rather than refilling it.
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(long a) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + a / 1000);
                            int progress = (int) (a / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = a;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textPlay = ejercicioName;
                            ttsManager.initQueue(textPlay);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag. The timer stops at its next tick, and timeRemaining keeps that
        // tick's value for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textPlay= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPlay);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick, and the onStop
                // that follows finish() does not mark a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPlay= ejercicio0Name;
                    ttsManager.initQueue(textPlay);
                }

                // Goes back to M5 with no transition animation; finish() leaves earlier activities
                // in the task.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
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
                    String textPlay= ejercicioName;
                    ttsManager.initQueue(textPlay);
                }

                // Opens the same screen the finished countdown opens, but with finish(), so
                // earlier activities stay in the task.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a new ad so the next show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, made once all listeners are attached.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF, and resumes a countdown that onStop paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler: it restarts the GIF, clears both flags,
            // speaks the continue phrase if voice is on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused or
        // left stays stopped when the screen returns. The timer is cancelled directly because no
        // further tick may arrive to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the quit dialog and pauses, the same as the close
     * icon.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();;
        isPaused = true;
    }

    /**
     * DEVICE_ID is sent as a test device ID with the request. Both listener callbacks are empty.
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

    /**
     * Resumes the banner together with the screen; onPause below pauses it to match.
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

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
