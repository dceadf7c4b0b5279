/*
 * Runs a single timed exercise screen: it shows the exercise name and an animated GIF from assets,
 * then counts 35 seconds down on a text view and a progress bar. Pause, the info views, sharing,
 * the close dialog and back all stop the countdown through one shared isPaused flag. Continue
 * starts a fresh timer from the last recorded timeRemaining. The left arrow opens P10. The right
 * arrow and a finished countdown both open P11, so the screen sits between those two steps. Voice
 * prompts and the whistle depend on the "voz" and "pito" keys in default preferences, while the ad
 * banner is hidden when any subscription flag is true in the "MyPrfDB" store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks, click listeners, the onStop/onStart pair and the close dialog all read and
 * write the isPaused, isCanceled and timeRemaining fields, so they coordinate through these fields
 * rather than through method calls.
 */
public class M10 extends AppCompatActivity {

    private TextView       textView;
    private TTSManager     ttsManager = null;
    private ProgressBar    progressBar;
    String                 ejercicioName;
    String                 ejercicioDesc;
    String                 ejercicioGif;
    String                 ejercicioVideo;
    String                 ejercicioNext;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress bar value, so
     * changing it rescales both the timer and the bar.
     */
    private int            duration;
    /**
     * Set by every control that halts the countdown. A running timer only checks it on its next
     * tick, then cancels itself without updating timeRemaining.
     */
    private boolean        isPaused   = false;
    /**
     * Set when leaving via the arrows or the exit dialog. It stops any tick that is still pending,
     * and it stops onStop from arranging an automatic resume.
     */
    private boolean        isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; continue uses it as the length of
     * the new timer.
     */
    private long           timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference store that holds the subscription flags. The voice and
     * whistle settings live in the default preferences instead.
     */
    public static final    String PREF_FILE ="MyPrfDB";
    private                GifImageView gifImageView;
    private                SharedPreferences sharedPref;

    // Preference helpers
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean data) {
        getPreferenceEditObject().putBoolean(key, data).commit();
    }

    // Admob Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the timer
        // from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and nothing here resumes it; the
                // user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(M10.this);
            }
        });

        // Exercise data for this step. The name is spoken when going back, and ejercicioNext is
        // spoken when moving on to P11.
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. An IOException is swallowed, so a
        // missing file leaves the view without animation while the timer runs normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies let the anonymous listener below capture the values that were set above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen, passing title, description, GIF asset
        // name and video id as extras.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent actividad = new Intent(M10.this, DetailActCls.class);
                actividad.putExtra("titulo", title);
                actividad.putExtra("desc", desc);
                actividad.putExtra("gif", gif);
                actividad.putExtra("video", video);
                startActivity(actividad);
            }
        });
        // Default preferences supply the "voz" (voice) and "pito" (whistle) switches; both default
        // to true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        // adView banner, hidden for any subscriber
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // or absent is an ad requested.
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
            public void onClick(View view) {
                // Continue clears both flags before the new timer starts, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for what was left: after pausing at 20400 ms it counts down
                // from 20400 with a 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly; the next tick, at most about
                        // 100 ms later, sees the flag and cancels it, leaving timeRemaining at the
                        // last value shown.
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else {
                            // Integer division floors the seconds, so 34999 ms displays as 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress;
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50. The value falls from 100 to 0 over the run.
                            progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but a click can only happen after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_entspannen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_entspannen);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The flag is set after the voice prompt is queued; the timer stops on its next
                // tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick still pending cancels the timer
                // instead of finishing and opening P11 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String ignored;
                    String ignored2;
                    ignored = getResources().getString(R.string.pausa);
                    ignored2 = ejercicioName;
                    ttsManager.initQueue(ignored + ignored2 );
                }
                // Opens the previous step with no animation and finishes this one, so back does
                // not return here.
                Intent intent = new Intent(M10.this, P10.class);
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
                if (sharedPref.getBoolean("voz", true))
                {
                    String ignored;
                    String ignored2;
                    ignored = getResources().getString(R.string.pausa);
                    ignored2 = ejercicioNext;
                    ttsManager.initQueue(ignored + ignored2 );
                }
                // Skips straight to the next step, the same one a completed countdown opens.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so creating it is enough. The
                // countdown stays paused after the dialog is dismissed until continue is pressed.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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
        // progress and timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it on screen, so it drains toward the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is set up before the first timer starts, because onCountdownFinish and the click
        // handlers queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 35 * 1000 = 35000 ms with a tick every 100 ms. Apart from its length, it is
        // the same as the timer built by continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress;
                    progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        // Resumes by clicking continue, so the same code path runs: flags cleared, a timer built
        // from timeRemaining and the resume prompt spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown is only marked for auto-resume if it was actually running; a screen the user
        // paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it shows the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called by a timer that reached zero without being paused. It resets the bar, plays the
     * optional whistle and spoken prompt, then moves to P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and voice are checked separately, so either, both or neither can play.
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String ignored;
            String ignored2;
            ignored = getResources().getString(R.string.pausa);
            ignored2 = ejercicioNext;
            ttsManager.initQueue(ignored + ignored2 );
        }
        // No transition animation, and this activity finishes, so it cannot be returned to.
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //-----------------------------------------------------------
    // cerrar rutina
    //-----------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * A private inner class, so its listeners can set the outer isCanceled and call the
         * activity's finishAffinity and startActivity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it, with the same effect as the
            // two dismiss buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose   = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog and leave the
            // countdown paused.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit marks the countdown cancelled, closes every activity of this task below and
            // including this one, then opens the workout's overview screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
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
    //----------------------------------------
    // setup banner
    //----------------------------------------
    private void setUpBottomBanner() {
        // The request includes the test device id, and the same request is used whenever the
        // banner is shown.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes resume, pause and destroy to the banner so it follows the activity lifecycle. The
        // null checks skip the calls if the layout has no banner view.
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
}
