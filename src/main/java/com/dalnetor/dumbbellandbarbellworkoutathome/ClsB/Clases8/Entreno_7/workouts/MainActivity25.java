/*
 * Runs a 35-second timed exercise screen that shows an animated GIF from assets, counts down with
 * a ticking timer, and then moves to the next rest screen. The countdown state is held in
 * isPaused, isCanceled and timeRemaining: the buttons, the lifecycle callbacks and the info
 * dialogs flip the flags, and the next timer tick cancels the running timer. The continue button
 * restarts the timer from the saved remainder. When the timer finishes, or the user skips forward
 * or back, the activity optionally whistles and speaks a prompt, opens a pause activity and
 * finishes itself. Subscription flags from a private preference file decide whether a banner ad is
 * hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"UnusedDeclaration", "deprecation"})
public class MainActivity25 extends AppCompatActivity {

    // Name of the private preference file holding the subscription flags; it is separate from the
    // default preferences that hold the "voz" and "pito" settings.
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    // While true, the next timer tick cancels the timer. Pausing therefore takes effect within one
    // 100 ms tick, not instantly.
    private boolean isPaused = false;
    // Set when the screen is being left or closed. It stops ticks like isPaused does, and it keeps
    // onStop from scheduling an automatic resume.
    private boolean isCanceled = false;
    // Milliseconds left, as of the last tick that ran while active. It starts at 0 and is first
    // filled by the initial timer, so a restart from here picks up where the countdown stopped.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set by onStop only when the timer was running, so that onStart can restart it. A countdown
    // the user paused stays paused after returning.
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    // Each call opens a fresh editor on the subscription file; the caller must commit it.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,
                        0);
        return pref.edit();
    }

    // Subscription flags default to false, so a missing key counts as not subscribed.
    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_id, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        // Asset file name; the GIF is read from assets below, not from drawable resources.
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";
        ejercicioNext = getResources().getString(R.string.man_m2_8);

        ImageView ivImage = (ImageView) findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_b_02);

        TextView ejerName = (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF is read into memory because GifImageView animates from a byte array.
            // If the asset is missing, the IOException is swallowed and the screen shows no
            // animation.
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies into local variables so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer25);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. onStop then sees isPaused and
                // does not set resumeOnStart, so the user must press continue on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity25.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It drives both the initial 35000 ms timer and the progress
        // divisor duration * 10.
        duration = Integer.parseInt("35");

        ImageView buttonInfoEjercicios = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The timer stays paused after the dialog is
                // dismissed.
                new DialogInfoGiantSet(MainActivity25.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides between hiding the banner and loading an ad; the nested
        // checks only repeat the same hide.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Yes, user subscribed our premium version
            // hide ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Yes, user subscribed our premium version
                // hide ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Yes, user subscribed our premium version
                    // hide ads
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView ivContinuar = (ImageView) findViewById(R.id.continuar);
        // Resume works by replacing the timer, not by restarting the old one. Any existing timer
        // is cancelled first so two timers never tick at once, and the new one counts only the
        // saved timeRemaining.
        ivContinuar.setOnClickListener(v -> {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The tick body repeats the initial timer's logic so that progress and remaining time
            // stay consistent across resumes.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division shows whole seconds rounded down; 34999 ms displays
                        // "34".
                        textView.setText("" + millisUntilFinished / 1000);
                        // Maps remaining ms to a percentage of the full length. For example, with
                        // duration 35, 35000 / 350 = 100 and 17500 / 350 = 50, so the value falls
                        // from 100 toward 0.
                        int progress = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progress);
                        // 8 --> 100%
                        // 6 --> x%
                        // x = 100 * 6 / 8
                        // x = 75%
                        timeRemaining = millisUntilFinished;
                    } else {
                        // This is the only place a pause actually stops the timer; the click
                        // handlers just set flags.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
            // Voice prompts default to on when the "voz" setting has never been saved.
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                // The TTS manager is created later in onCreate, but this click can only arrive
                // after onCreate has finished.
                ttsManager.initQueue(text);
            }
        });
        ImageView ivPause = (ImageView) findViewById(R.id.pausa);
        ivPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after speaking; the timer stops on its next tick.
                isPaused = true;
            }
        });

        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that no further tick updates the UI or timeRemaining, and
                // so that onStop, triggered by finish, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text + next);
                }
                // Going back leads to the rest screen before this exercise; the spoken prompt
                // names the current exercise.
                Intent intent = new Intent(MainActivity25.this, Pause_25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ivRight = (ImageView) findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                // Skipping forward goes through the same rest screen as a natural finish,
                // announcing the next exercise.
                Intent intent = new Intent(MainActivity25.this, Pause_26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation in a dialog instead of leaving at once; the
                // countdown pauses meanwhile.
                new DialogCerrarRutina(MainActivity25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised before the first timer finishes or any voice prompt runs. The timer
        // starts only after this point in onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown: 35000 ms with a 100 ms tick, started as the screen opens.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    // 8 --> 100%
                    // 6 --> x%
                    // x = 100 * 6 / 8
                    // x = 75%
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
        // Restarts the GIF on each return to the foreground, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which rebuilds the timer from
            // timeRemaining and plays its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for automatic resume. It is cancelled directly
        // here rather than waiting for a tick, since ticks stop mattering once the screen is
        // hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back does not finish the activity; it shows the same confirm dialog as the close button and
    // pauses.
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Called by whichever timer instance finishes, the initial one or one made by continue. The
    // outcome matches the forward button, plus a whistle when the "pito" setting is on (default
    // on).
    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        Intent intent = new Intent(MainActivity25.this, Pause_26.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so the rest screen does not return
        // here.
        finish();
    }

    // Bottom ad view. It is assigned in onCreate before setUpBottomBanner can use it, and the
    // lifecycle methods below forward their calls to it.
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Builds an ad request that also registers the given device id with addTestDevice, then
        // starts loading into the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks only delegate to the base listener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle forwarding is guarded against a banner that was never looked up.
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

    // A confirm dialog that shows itself on construction. Leaving cancels the countdown and opens
    // the routine's list screen. The close icon and the continue button only dismiss it, leaving
    // the timer paused until the screen's continue button is pressed.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, which keeps the same paused
            // state as the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so neither ticks nor onStop
                    // try to resume it.
                    isCanceled = true;
                    // Uses the application context for the intent because this is a listener
                    // inside the inner class.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


}
