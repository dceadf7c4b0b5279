/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF from
 * assets and a 45-second countdown with a progress bar, then moves on to P5 when the countdown
 * ends; arrow buttons jump to P4 or P5. The flags isPaused and isCanceled are shared by every
 * button handler and lifecycle method. The active CountDownTimer reads them on each 100 ms tick,
 * cancels itself once either is set, and otherwise records the time left in timeRemaining so
 * Continue can build a fresh timer from there. Voice prompts and the whistle depend on "voz" and
 * "pito" in the default preferences, and the banner ad is shown unless a subscription flag in
 * MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It sets the first timer's total (duration * 1000 ms) and the
     * divisor that turns milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by Pause, by the info, share, close and back actions, and by onStop. Continue clears it.
     * A running timer stops on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so a timer still ticking
     * stops instead of updating views of a finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick. It starts at 0 and only onTick changes it, and
     * Continue builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a pause the
     * user chose is left alone.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the file holding the subscription flags. It is separate from the default preferences
     * that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same MyPrfDB file.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as unsubscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; that result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the timer paused before the info dialog opens, so the
                // countdown halts on its next tick until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(M4.this);
            }
        });

        // Exercise data for this screen. ejercicioNext is the name spoken when the screen moves
        // forward.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        int drawableResId = R.drawable.clases_04;
        imageView.setImageResource(drawableResId);

        TextView titleView = (TextView) findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }

        // Final local copies so the anonymous listener below can capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView1 = findViewById(R.id.ejer4);
        int drawableResId1 = R.drawable.ic_tool_8;
        imageView1.setImageResource(drawableResId1);

        final LinearLayout buttonGoTo = findViewById(R.id.info);
        buttonGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before DetailActCls opens. The extras "titulo", "desc", "gif" and "video"
                // carry this exercise's data.
                isPaused = true;
                Intent activity = new Intent(M4.this, DetailActCls.class);
                activity.putExtra("titulo", title);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        // Default preferences supply the "voz" (voice) and "pito" (whistle) switches, both on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives duration = 45, so the first timer runs 45000 ms.
        duration = Integer.parseInt("45");

        //Start of ad initialization
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        //No need to show ads for paid users
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ //monthlyId
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ //6monthId
            mBottomBanner.setVisibility(View.GONE);
        }

        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){ //yearlyId
            mBottomBanner.setVisibility(View.GONE);
        }

        else
        {
            // Reached only when none of the three subscription keys is true.
            setUpBottomBanner();
        }

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue replaces any existing timer with a new one starting from timeRemaining.
                // For example, a pause at 30500 ms gives a 30500 ms timer whose first tick shows
                // "30".
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once when Continue is
                    // pressed while one is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10). With 45 s, 45000 / 450 = 100,
                            // 22500 / 450 = 50, and anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Llama al método que se ejecutará al finalizar la cuenta regresiva
                    }
                };
                countDownTimer.start();
                // The resume phrase is spoken after the timer has started, and only when voice is
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the last tick.
                isPaused = true;
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer stops on its next tick. The
                // spoken text joins the "pausa" string with this exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text0 = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    String text = text0.concat(text1);
                    ttsManager.initQueue(text);
                }
                startActivity(new Intent(M4.this, P4.class));
                // A zero transition swaps screens without animation. finish() removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to P5, the same target as the end of the countdown, but here the next
                // exercise's name is announced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text0 = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    String text = text0.concat(text1);
                    ttsManager.initQueue(text);
                }
                startActivity(new Intent(M4.this, P5.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog, because its constructor ends
                // with show().
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the share chooser takes the foreground.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain from the opposite side as the progress falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // init the tts & do initial setup
        ttsManager = new TTSManager();
        // ttsManager must exist before any button can call initQueue. It is created here, after
        // the listeners are attached but still within onCreate.
        ttsManager.init(M4.this);
        // The first timer runs the full duration in 100 ms ticks and starts as soon as the screen
        // is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused, for
        // example before opening another screen, stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            // The flag is cleared before performClick so the resume happens once. The click
            // rebuilds the timer from timeRemaining and speaks the resume phrase.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the confirm dialog and
        // pauses.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Confirmation dialog for leaving the routine. The close icon and Continue only dismiss it,
     * and isPaused stays true, so the countdown stays stopped until the screen's Continue button
     * is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(M4.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap, with the same
            // paused result.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled, closes this task's activities with
                    // finishAffinity, then opens C4N2E5 through the application context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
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
     * Called from onFinish of whichever timer completes. It plays the whistle if enabled,
     * announces the next exercise, and moves to P5.
     */
    private void onCountdownFinish() {
        // Zeroes the bar explicitly, since the last tick may have left a small non-zero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text0 = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            String text = text0.concat(text1);
            ttsManager.initQueue(text);
        }
            startActivity(new Intent(M4.this, P5.class));
            overridePendingTransition(0, 0);
            finish();
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device with the ad library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both callbacks do nothing.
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
        // The banner is forwarded the activity's resume, pause and destroy so its ad loading
        // follows the screen's lifecycle.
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
