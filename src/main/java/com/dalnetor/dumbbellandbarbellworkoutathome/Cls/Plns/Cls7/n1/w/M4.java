/*
 * Runs one timed exercise screen: it loops a GIF from the app assets, counts down 35 seconds on a
 * text view and progress bar, and then opens P5. The pause, continue, left, right, info, share and
 * close controls all talk to the countdown only through the isPaused and isCanceled flags. The
 * timer reads those flags on each 100 ms tick and cancels itself, so a stop takes effect on the
 * next tick. Continue builds a fresh timer from timeRemaining. onStop halts a running countdown
 * and sets resumeOnStart, and onStart then replays the continue click. Voice cues and the whistle
 * follow the "voz" and "pito" default preferences, and the banner follows subscription flags kept
 * in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Length of the exercise in seconds. It sets the first timer's length and also scales the
     * progress value on every tick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Both flags stop the timer at its next tick. isCanceled is also set when the screen is being
     * left, which stops onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick that ran. It stays 0 until the first tick
     * stores a value, and it is the length given to the timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so a pause chosen by the user is
     * still paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the PREF_FILE store, which is separate from the default preferences that hold "voz"
     * and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref (String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId , boolean value){
        // commit writes synchronously before it returns, so a read made right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown as well as the GIF, and nothing here
        // resumes it; the user must press continue.
        buttonInfoClases.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases7Nivel1(M4.this);
        });
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset can't be
        // opened, the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the info click lambda can capture the strings.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(M4.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. The biyearly and yearly flags
        // are read only when monthly is already true, and then they just repeat the hiding.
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
        ImageView continuar = findViewById(R.id.continuar);
        // Continue restarts the GIF, clears both flags, and replaces the timer so that two timers
        // never tick at once.
        continuar.setOnClickListener(view -> {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Resume the countdown from where it was paused
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The new timer resumes from the stored remainder; for example, a pause at 12400 ms
            // builds a 12400 ms timer, and its first tick shows 12.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long l) {
                    // Each 100 ms tick checks the shared flags and cancels the timer, so pausing
                    // takes effect on the next tick.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(l / 1000));
                        // The remaining milliseconds are scaled to 0–100 using duration: with 35
                        // s, 35000 / 350 gives 100 at the start and 17500 / 350 gives 50 halfway.
                        int pro = (int) (l / (duration * 10));
                        progressBar.setProgress(pro);
                        timeRemaining = l;
                    }
                }

                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };
            countDownTimer.start();
            // ttsManager is created at the end of onCreate, before any click can arrive, so it is
            // set by the time this handler runs.
            if (sharedPref.getBoolean("voz", true)) {
                String textToSay = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textToSay);
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; the next tick sees isPaused and cancels, keeping
        // timeRemaining at the last value shown.
        pausa.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String textToSay = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textToSay);
            }
            isPaused = true;
        });
        ImageView izquierda = findViewById(R.id.left);
        // Left moves to P4 and announces the pause word plus this exercise's name. Setting both
        // flags stops the old timer and keeps onStop from scheduling a resume.
        izquierda.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                final String name = getResources().getString(R.string.pausa);
                final String content = ejercicioName;
                ttsManager.initQueue(name + content);
            }
            Intent intent = new Intent(M4.this, P4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
        ImageView derecha = findViewById(R.id.right);
        // Right leads to P5, the same screen the countdown opens when it finishes, and announces
        // the next exercise's name.
        derecha.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String name = getResources().getString(R.string.pausa);
                String content = ejercicioNext;
                ttsManager.initQueue(name + content);
            }
            Intent intent = new Intent(M4.this, P5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close dialog only pauses the countdown; choosing continue in it dismisses the dialog
        // and leaves the timer stopped until the continue button is pressed.
        buttonClose.setOnClickListener(v -> {
            new DialogCerrarRutina(M4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the chooser is opened, since that chooser takes the
        // foreground.
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            M4.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side while the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // This is the length in milliseconds: 35 s gives 35000.
        int millisInFuture = duration * 1000;
        // This first timer has the same tick logic as the one built in the continue handler. Both
        // end in onCountdownFinish.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int pro = (int) (l / (duration * 10));
                    progressBar.setProgress(pro);
                    timeRemaining = l;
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
        // The animation restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click rebuilds the timer from timeRemaining, and it also
            // speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted here and marked to resume. An explicit
        // pause or a screen that is being left is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the exit dialog; the instance is not kept, and the dialog's
     * buttons reach the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that the stop which follows does not mark the
                    // countdown for resuming. finishAffinity then closes the activities in this
                    // task, and C7ActN1 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN1.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen, and it pauses the countdown.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when either timer runs out. It clears the bar, plays the whistle and speaks the next
     * exercise's name when those preferences allow, then opens P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.pausa);
            String content = ejercicioNext;
            ttsManager.initQueue(name + content);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen, so back from P5 does not return to a finished countdown.
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events don't change this screen.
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
        // The banner is forwarded through the activity lifecycle. The null check covers a layout
        // that lacks the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner on onPause is separate from the countdown pause, which is handled in
        // onStop.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources when the activity ends, including after the
        // finish calls above.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
