/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 45 seconds with a number and a progress bar, then whistles, speaks
 * the next cue and opens M12. Pause, info, share, close and back all stop the GIF and set
 * isPaused, and the running CountDownTimer cancels itself on its next tick. The "continuar" button
 * builds a new timer from timeRemaining, and onStop/onStart reuse that path so the countdown halts
 * while the screen is hidden. Subscription flags in the "MyPrfDB" preferences decide whether the
 * bottom banner loads and whether an interstitial is shown when leaving through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Passed to every banner and interstitial request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags read by this screen.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting action; each tick reads it and cancels the timer instead of
     * updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via the arrows or the exit button, so the timer stops and onStop
     * does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the tick that sees a flag does not
     * overwrite it, so a resume starts from the last shown value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts that
     * countdown and nothing else.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is shared
     * with other screens.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key was never stored, which leaves ads enabled.
     */
    public boolean getSubscribeItemValueFromPref(String monthlyId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(monthlyId, false);
    }
    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String number, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(number, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown like the other interrupting buttons; only
        // "continuar" restarts it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P12.this);
            }
        });

        // ejercicio0Name is spoken when going back to M11; ejercicioName is the title, is passed
        // to the detail screen and is spoken on finish or when skipping forward.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the screen continues without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final locals captured by the info listener, so the detail screen receives the values
        // assigned above.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise an ad request is made.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The "pito" and "voz" sound switches come from the default preferences, not from
        // PREF_FILE, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill shrinks from the opposite end as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 seconds gives 45,000 ms; the timer below ticks every 100 ms.
        long totalMillis = duration * 1000;

        // First run of the countdown; it starts at once, before the user presses anything.
        countDownTimer = new CountDownTimer(totalMillis,100){
            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors the display: at 44,900 ms it shows "44".
                    textView.setText(String.valueOf(l/1000));
                    // duration*10 is 450, so 45,000 ms gives 100, 22,500 ms gives 50 and anything
                    // under 450 ms gives 0.
                    int c = (int)(l/(duration*10));
                    progressBar.setProgress(c);
                    timeRemaining = l;
                } else {
                    // Cancelling from inside onTick means a pause takes effect within about one
                    // 100 ms tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so M12 starts without the earlier steps behind it; the arrow
                // buttons use finish() instead.
                Intent q = new Intent(P12.this, M12.class);
                startActivity(q);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and the close button both show the confirmation dialog and pause;
                // dismissing it leaves the countdown stopped.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes after any pause: restarts the GIF, clears both flags and replaces the timer;
        // onStart also triggers this through performClick.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeLeft = timeRemaining;
                // The old timer is cancelled so two timers cannot tick together and both fire
                // onFinish, which would open M12 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with timeRemaining at 30,200 ms, the new timer runs 30,200 ms,
                // first showing "30" and progress 67 (30,200 / 450).
                countDownTimer = new CountDownTimer(timeLeft,100){
                    @Override
                    public void onTick(long left) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(left/1000));
                            int p = (int)(left/(duration*10));
                            progressBar.setProgress(p);
                            timeRemaining = left;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one plays the whistle and the voice
                        // cue under "pito" and "voz".
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent s = new Intent(P12.this, M12.class);
                        startActivity(s);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and stops the GIF; the timer notices on its next tick and
        // timeRemaining keeps the last value for resuming.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        // Setting both flags makes a running timer cancel itself and keeps onStop from scheduling
        // a resume before going back to M11.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                Intent q = new Intent(P12.this, M11.class);
                startActivity(q);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M12 without waiting for the countdown and without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent n = new Intent(P12.this, M12.class);
                startActivity(n);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial is created here, loaded at once, and reloaded after each close so one
        // can be ready whenever the exit button shows it.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart resumes only if another onStop
        // set it again; the click also speaks the resume cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; a countdown
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; leaving goes through the
     * dialog's exit button.
     */
    @Override
    public void onBackPressed () {
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty; loading is started before the listener is attached.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Forwards the activity lifecycle to the banner, which is only created in onCreate.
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
     * Builds and shows the close-routine dialog inside its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button button = dialog.findViewById(R.id.buttonSalir);
            Button button2 = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit: clears this workout's stack, opens the Clase6Nivel1Entreno11 screen and shows
            // the interstitial only when the monthly flag is false.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isPaused is already true from the caller, so setting isCanceled mainly stops
                    // onStop from marking the countdown for resume.
                    isCanceled = true;
                }
            });

            // Closing the dialog this way keeps isPaused true, so the user must press "continuar"
            // to restart the countdown.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
