/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's name, a looping GIF
 * and a progress bar that drains as time runs out. The flags isPaused and isCanceled are the
 * shared state. Buttons and lifecycle callbacks set them, and the running timer reads them on each
 * 100 ms tick and cancels itself. Each tick that runs unpaused saves the time left in
 * timeRemaining, and the continue button rebuilds the timer from that value. onStop and onStart
 * reuse that path to interrupt and resume a running countdown. When the countdown ends, an
 * optional whistle and spoken cue play and MainActivity18 opens in place of the whole task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;
    private int duration;
    private android.content.SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Added as a test device to each ad request built in setUpBottomBanner, so the ad library
     * serves test ads to that device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created and initialised in onCreate, and every spoken cue on this screen is queued through
     * it.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * isPaused stops the timer on its next tick and is cleared by the continue button. isCanceled
     * marks that the screen is leaving through skip or exit. While either flag is set, onStop does
     * not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;


    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a countdown that is still running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A key that was never saved reads as false, so the user counts as not subscribed unless a
        // flag was stored as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // ejercicio0Name is spoken by the left arrow. ejercicioName titles the screen and is
        // spoken when the countdown ends and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.man_m3_7); //cambiar ejer0
        ejercicioName  = getResources().getString(R.string.man_m3_7); //cambiar ejer
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m3_7); //cambiar desc
        ejercicioGif   = "man_m3_7.gif"; //cambiar gif
        ejercicioVideo = "W3dWc1p_JFs";

        TextView toolbarText = (TextView) findViewById(R.id.titulo);
        toolbarText.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets. If the file cannot be opened, the IOException is
        // caught and the view is left without an animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView infoView = (ImageView) this.findViewById(R.id.ejer18);
        infoView.setImageResource(R.drawable.ic_ejercicios);
        infoView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) this.findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09); //img clase

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown first. Because isPaused is
                // already set, onStop does not set resumeOnStart, so on return the timer stays
                // paused until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true, the banner is hidden. An ad is loaded
        // only when none of them is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech. Each reads as on when it was never set.
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

//        tiempo de pausa
        int time = 60;
        // duration is the rest length in whole seconds. The progress arithmetic below divides by
        // duration * 10, so it must stay above zero.
        String s = String.valueOf(time);
        duration = Integer.parseInt(s);

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converted to milliseconds, so 60 s gives 60000 ms.
        long durationMillis = duration * 1000;

        ImageView buttonInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens with the countdown paused, and only the continue button
                // resumes it.
                new DialogInfoClase9Entreno10(Pause_18.this);

            }
        });
        // Ticks every 100 ms. Other code never cancels this timer directly. It checks the flags on
        // each tick and cancels itself, so a pause takes hold within one tick and timeRemaining
        // keeps the last unpaused value.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full rest. With duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the exercise name when each is enabled. It then opens
            // MainActivity18 with no transition, and finishAffinity closes this screen together
            // with the activities below it in the task.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Set to zero here because the last tick can leave a small value on the bar.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this,  MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown. Its close and continue buttons only
                // dismiss it, so the timer stays paused until the continue button on this screen
                // is tapped.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown while the chooser is open, and it does not resume
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A spoken cue marks the resume when voice is enabled.
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the saved time, not the full duration. The old timer is cancelled
                // first so that two timers never tick at once.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but counts only the
                // remaining milliseconds. Progress still divides by the full duration, so the bar
                // continues from where it stopped. For example, resuming at 25000 ms shows 41 and
                // counts down from there.
                countDownTimer = new CountDownTimer(remaining, 100) { // *proceso de conteo
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Ends the same way as the first timer, with optional whistle and speech
                        // followed by MainActivity18 replacing the task.
                        Intent intent = new Intent(Pause_18.this,  MainActivity18.class);//cambiar
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // The screen then speaks ejercicio0Name, opens MainActivity17 and finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class); // cambiar ejer
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity18, as onFinish
                // does. Unlike onFinish, it uses finish, so only this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class); // cambiar ejer
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, whether or not the countdown is
        // running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's click, so resuming after onStop follows the same path,
            // including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets interrupted here. One the user paused or
        // cancelled stays that way, so coming back does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is open.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog as part of its constructor, and the caller keeps no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so a back press or an outside tap dismisses it, just as
            // its close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not schedule a resume.
                    // The class screen then opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class)); // cambiar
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

    //AD
    private void setUpBottomBanner() {
        // Built fresh for each banner setup with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner shows whatever ad loads and nothing else reacts
        // to it.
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
        // Only forwards the call when the banner field was assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources as the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //AD
}
