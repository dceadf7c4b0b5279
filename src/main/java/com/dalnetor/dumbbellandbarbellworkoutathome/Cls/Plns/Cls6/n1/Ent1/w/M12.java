/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF from the assets and a 35-second countdown with a progress bar and a seconds label, and it
 * can speak cues through TTSManager and play a whistle at the end. The countdown shares the flags
 * isPaused and isCanceled plus timeRemaining: each tick either updates the views and records the
 * time left, or cancels the timer, and the continue button builds a fresh timer from the recorded
 * time. When the countdown ends or the right arrow is pressed, the screen opens P13 and finishes;
 * the left arrow opens P12. onStop and onStart pause and resume a running countdown, and the
 * bottom ad banner loads only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Opens PREF_FILE in mode 0 (private to the app), where the subscription flags are kept, apart
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, and its changes take effect only when the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value of the item subscribe from shared preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no saved flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save the value of item subscribe to shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success value, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale the progress value.
     */
    private int duration;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and does not
     * override a pause the user chose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialogInfo = new DialogInfoClases6Nivel1Entreno1(M12.this);
            }
        });

        // Exercise data fixed for this screen: title, description, GIF asset name, a video
        // identifier and the title of the next exercise, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        // Pic
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view; if it can't be opened or
        // read, the exception is swallowed and the screen runs without animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        // Final local copies let the anonymous click listener below capture these values.
        final String tituloFinal = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;

        ImageView iconos_ejercicio = findViewById(R.id.ejer12);
        iconos_ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true when onStop runs for the detail screen, so returning
                // here does not auto-resume; only the continue button restarts the countdown.
                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo", tituloFinal);
                i.putExtra("desc", descFinal);
                i.putExtra("gif", gifFinal);
                i.putExtra("video", videoFinal);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the first timer spans 35000 ms.
        duration = Integer.parseInt("35");

        // Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding and loading the banner; the biyearly and
        // yearly checks run only when it is true, and they also hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load ad banner
            setUpBottomBanner();
        }

        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                // Resume the countdown
                isPaused = false;
                isCanceled = false;

                // Continue the countdown from where it left off
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick at the same
                    // time and write to the same views.
                    countDownTimer.cancel();
                }
                // Resumes from the recorded timeRemaining with the same 100 ms tick as the first
                // timer; for example, 20400 ms left restarts showing 20 seconds and progress
                // 20400/350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing only sets a flag, so the timer cancels itself at its next tick,
                        // and timeRemaining keeps the value from the last unpaused tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, stop the countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so voice cues play unless the setting was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
            }

        });

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Pause the countdown
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that still arrives cancel the timer instead of
                // updating the views of a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // The spoken cue joins the pausa string with the current exercise name.
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent button = new Intent(M12.this, P12.class);
                startActivity(button);
                // With no transition animation the switch is instant, and finish removes this
                // screen so that back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the left arrow but moves forward to P13 and announces the next
                // exercise, as onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent button = new Intent(M12.this, P13.class);
                startActivity(button);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closebutton = findViewById(R.id.buttonClose);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alertDialogCerrarRutina = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners are set, which works because those listeners can only
        // run once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started last, after progressBar and textView are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50, and the value reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining
                    timeRemaining = millisUntilFinished;

                } else {
                    // If the timer is paused or canceled, stop the countdown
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
        // onStart also runs right after onCreate, when resumeOnStart is still false, so at that
        // point only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue tap reuses its logic: a new timer from timeRemaining,
            // cleared flags and a spoken cue if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left as it is, so it stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina alertDialogCerrarRutina = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer. It resets the bar, plays the whistle if pito is on
     * (default true), speaks the next exercise if voz is on, and then replaces this screen with
     * P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The constructor builds and shows the dialog itself, so callers only create an instance.
     * Closing it by the close button, the continue button, a tap outside or back only dismisses
     * it, and the countdown stays paused until the screen's own continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Custom dialog without title asking to leave the routine
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dialog can be canceled
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that a late tick cancels the timer instead of
                    // touching the views.
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it in the task, and
                    // then the routine screen Clase6Nivel1Entreno1 is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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
     * Builds a request that names DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBottomRequest);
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
        // The banner field is assigned from findViewById in onCreate, and the null check keeps
        // these lifecycle calls from failing if the layout lacks that view.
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
