/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, a background image and
 * an animated GIF read from assets, then counts down 35 seconds with a progress bar and a seconds
 * readout before it opens the next screen. The pause, resume, info, detail, share, skip and close
 * actions all stop or restart that countdown through the shared isPaused and isCanceled flags and
 * the saved timeRemaining. Spoken cues and a whistle depend on the "voz" and "pito" keys in the
 * default preferences. Subscription flags in a separate preference file decide whether a bottom
 * banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * Set once in onCreate. The click handlers and onCountdownFinish read them later for speech
     * and for the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    /**
     * Each onTick checks both flags, and either one being true makes the timer cancel itself.
     * Setting them is how every handler here stops the countdown.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the last value a running tick reported. The continuar handler restarts the countdown
     * from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running. So onStart resumes automatically only
     * in that case, and a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in PREF_FILE, opened with mode 0 (private). This is a separate store
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key_name) {
        // A missing key reads as false, so a user with no saved subscription is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key_name, false);
    }
    public void saveSubscribeItemValueToPref(String key_name, boolean value) {
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog freezes the animation and the countdown. Nothing here resumes
                // them, so the user has to tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(M10.this);
            }
        });

        // NAMES XML
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        // CAMBIAR IMAGEN FONDO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // MOSTRAR NAME
        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset can't be opened or read, the exception
            // is ignored: the view shows no animation while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // DESCRIPCIÓN EJERCICIO
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imageView10 = findViewById(R.id.ejer10); imageView10.setImageResource(R.drawable.ic_tool_8);

        // DETAIL EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is 35 seconds. duration also serves as the divisor in the progress formula.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription ids being true hides the banner and skips the ad
        // request entirely.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and starts a new one for the saved remaining
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer that ticks every 100 ms and starts from the saved remaining
                // time. For example, paused at 20 300 ms, it resumes showing 20 and counts down
                // from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of the full duration left, truncated. The
                            // divisor is 35 * 10 = 350, so 35 000 ms gives 100 and 17 500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause takes effect here: the timer stops on the first tick after a
                            // flag is set. timeRemaining keeps the value from the last running
                            // tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true when unset, so spoken cues play unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Unlike skip and close, pause doesn't cancel the timer directly. The timer stops
                // itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set before navigating so that a tick still pending cancels the
                // timer instead of letting it reach onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeakName = ejercicioName;
                    // The resource text and the exercise name are joined with no separator.
                    ttsManager.initQueue(textToSpeak + textToSpeakName);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Zero transition animations make the switch to the previous exercise look
                // immediate.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeakNext = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + textToSpeakNext);
                }
                // Skipping forward opens the same P11 screen that the natural end of the countdown
                // opens.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the dialog is dismissed without leaving, isPaused stays true and the
                // countdown remains stopped until continuar.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so as progress falls from 100 the filled part shrinks toward
        // the opposite edge.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        
        // Created before the first timer starts. The speech handlers call initQueue on this
        // instance, so it has to be set by the time any click or finish can happen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer multiplication gives 35 000 ms.
        long countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate, regardless of
        // the countdown state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler, so the resume logic (a new timer from
            // timeRemaining plus the spoken cue) lives in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume. Its timer is cancelled directly so
        // it stops ticking while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super isn't called, so back never closes the screen directly; it always goes through the
        // confirmation dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity. The constructor builds and shows the dialog, so callers only instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside only closes the dialog, which leaves the
            // timer paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button yesBtn = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button noBtn = dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the plan screen opens. As a result, back from the plan
                    // screen doesn't return to this exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    /**
     * Both timers' onFinish call this method. It sets no flags because the countdown has already
     * ended.
     */
    private void onCountdownFinish() {
        // Forced to 0 because the last 100 ms tick can leave the bar slightly above empty.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String textToSpeakNext = ejercicioNext;
            ttsManager.initQueue(textToSpeak + textToSpeakNext);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    //******BANNERS******//
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest
                .Builder()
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: pause here, resume on return, destroy at the
        // end. This applies even when it is hidden for subscribers, because the view is always
        // assigned in onCreate.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //******BANNERS******//
}
