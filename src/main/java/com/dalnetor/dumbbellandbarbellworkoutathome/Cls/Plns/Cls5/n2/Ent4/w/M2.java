/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise's name and looping
 * GIF, counts down 20 seconds on a text label and a progress bar, and then moves on to the next
 * step screen. The shared flags isPaused and isCanceled are how the buttons, the exit dialog and
 * the lifecycle callbacks stop the countdown: each running timer checks them on every tick and
 * cancels itself. timeRemaining keeps the last ticked value, so the start button and onStart can
 * rebuild a timer from there. Voice prompts and a whistle follow the "voz" and "pito" settings,
 * and a bottom ad banner shows unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Texts for the current exercise; ejercicioNext is the name spoken when this step hands over
     * to the following one.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Either flag stops a running timer at its next tick; isCanceled also marks the step as being
     * left for another screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; it stays 0 until the first tick and is the start
     * point for any rebuilt timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Step length in seconds; also the divisor that scales remaining milliseconds to progress.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Returns false for an item that was never stored, so the banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView ejercicioInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing via the flag lets the running timer cancel itself on its next tick while
                // the info dialog is open.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView infoBg = findViewById(R.id.image);
        infoBg.setImageResource(R.drawable.clases_05);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // A missing or unreadable asset is swallowed here, leaving the GIF view blank while
            // the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the detail click listener below can capture them.
        final String titulo_detail = ejercicioName;
        final String desc_detail = ejercicioDesc;
        final String gif_detail = ejercicioGif;
        final String video_detail = ejercicioVideo;

        ImageView infoDetail = findViewById(R.id.ejer2);
        infoDetail.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detailInfo = (LinearLayout)findViewById(R.id.info);
        detailInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_detail);
                intent.putExtra("desc", desc_detail);
                intent.putExtra("gif", gif_detail);
                intent.putExtra("video", video_detail);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 20 seconds; the first timer below runs for 20 × 1000 = 20000 ms.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();

        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Resumes from timeRemaining rather than restarting the full step.
                    gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press cancels the earlier timer and builds a new one from the saved
                // remaining time.
                long remainingTime = timeRemaining;
                // A timer paused since its last tick has not yet cancelled itself, and with
                // isPaused just cleared it would tick again, so it is cancelled here to keep a
                // single timer writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the whole step: with duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 0 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer at the first tick after a pause or cancel;
                            // timeRemaining keeps the value from the last live tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so prompts play until the setting is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseWeiter);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String exercisePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercisePause);
                }
                // The timer is not cancelled here; it sees the flag on its next tick and stops
                // itself.
                isPaused = true;

            }
        });

        ImageView previous = (ImageView)findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself on its next tick instead of
                // running on after this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String previousExercise = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(previousExercise+name);
                }

                // The previous button opens P2 with no transition animation, and finish removes
                // this step from the back stack.
                Intent detailEjercicio = new Intent(M2.this, P2.class);
                startActivity(detailEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skip = (ImageView)findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextExercise = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(nextExercise+name);
                }

                // Skipping goes to the same P3 screen that the countdown's end opens.
                Intent detailEjercicio = new Intent(M2.this, P3.class);
                startActivity(detailEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the timer stays paused even if the
                // dialog is dismissed.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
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

        // These views and the speech manager are set up after the listeners, which is fine because
        // no listener can run before onCreate returns; the timers need them from their first tick.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duracionMillis = duration * 1000;

        // The first timer starts at once for the full step; any press of the start button replaces
        // it.
        countDownTimer = new CountDownTimer(duracionMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (10 * duration));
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
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; the timer is resumed only if onStop found it
        // running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the start press rebuilds the timer from timeRemaining through the same
            // path as the user's tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A timer already paused or cancelled is left alone, so a user pause survives leaving and
        // returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of closing the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers only use new
     * for that effect and keep no reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only closes the dialog and leaves
            // the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exitButton =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // isCanceled keeps the abandoned timer from ticking on; finishAffinity closes
                    // this activity and those below it in the task with the same affinity, and
                    // C5N2E4 is then opened fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Continuing only dismisses; the user resumes the countdown with the start
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Ends the step like the skip button, with an optional whistle added; every timer built here
     * routes its finish to this method.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may have left it just above 0.
        progressBar.setProgress(0);

        // "pito" also defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextExercise = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(nextExercise+name);
        }

        Intent detailEjercicio = new Intent(this, P3.class);
        startActivity(detailEjercicio);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device for the ad request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load results and closes cause no change on this screen.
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

        // mBottomBanner is assigned in onCreate even when hidden for subscribers, so these
        // lifecycle calls reach it either way.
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
