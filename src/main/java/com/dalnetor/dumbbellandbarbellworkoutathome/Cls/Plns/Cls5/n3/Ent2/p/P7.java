/*
 * Runs one timed exercise screen: it shows a looping GIF and a 40-second countdown with a progress
 * bar, then moves on to M7 with a whistle and a spoken name, each depending on the user's
 * settings. The isPaused and isCanceled flags are shared by every click handler, the lifecycle
 * methods and the timer callbacks. Setting either flag makes the running timer cancel itself on
 * its next tick, while timeRemaining keeps the last ticked value so the continuar handler can
 * start a fresh timer from there. onStop pauses a running countdown and sets resumeOnStart, and
 * onStart replays the continuar click to resume it. Subscription flags in a separate preferences
 * file decide whether a bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_name, false);
    }

    /**
     * commit() writes synchronously and returns a success flag that is ignored here.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean bool) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_name, bool);
        editor.commit();
    }

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Either flag stops the countdown: the next onTick sees it and cancels the timer instead of
     * updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; the continuar
     * handler restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built only for its side effects, and the countdown is
                // paused first.
                DialogInfoClases5Nivel3Entreno2 infoClases = new DialogInfoClases5Nivel3Entreno2(P7.this);
            }
        });

        // Name of the neighbouring exercise, spoken when the left arrow is tapped.
        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        final String titulo = ejercicioName;
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        final String desc = ejercicioDesc;

        ejercicioGif = "z102.gif";
        final String gif = ejercicioGif;

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory as bytes before handing it to the view, which then
        // starts animating.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        ejercicioVideo = "qWGC6RQJqGk";
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Extras are passed under the keys titulo, desc, gif and video; the countdown is
                // paused before the screen is left.
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P7.this.startActivity(intent);
            }
        });

        (findViewById(R.id.ejer11)).setVisibility(View.GONE);
        (findViewById(R.id.ejer12)).setVisibility(View.GONE);
        (findViewById(R.id.ejer13)).setVisibility(View.GONE);
        (findViewById(R.id.ejer14)).setVisibility(View.GONE);
        (findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // biyearly and yearly checks just set GONE again; when it is false the banner is loaded.
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences supply the "pito" and "voz" settings, each treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // The parsed duration is in seconds, so 40 gives a 40000 ms countdown.
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is initialised once here and reused by every announcement below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // Ticks every 100 ms until the duration runs out.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration times 10 turns milliseconds into a 0–100 percentage
                    // with integer division: with duration 40, 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    // Updated only on ticks that ran, so a paused timer keeps the value from its
                    // last tick, up to 100 ms earlier.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Plays the whistle unless the "pito" setting is turned off, then speaks the
                // exercise name unless "voz" is off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task, so M7 is left on top; the zero transition removes the animation.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown, which stays stopped after the
                // dialog is dismissed until continuar is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser; the countdown is
                // paused before leaving.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume text unless "voz" is off, then clears both flags so the new
                // timer's ticks take effect.
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long durationMillis = timeRemaining;
                // Cancels any timer still held before replacing it, so two timers never update the
                // display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer of timeRemaining milliseconds; the percentage still divides by the
                // full duration, so resuming at 20000 ms shows 50 rather than 100.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's, this path plays the whistle and reads out the name
                    // under the "pito" and "voz" settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing stops the GIF and lets the next tick cancel the timer; timeRemaining
                // keeps the last value for continuar.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume for
                // this screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Only this screen is finished here, unlike the finishAffinity call used when the
                // countdown ends.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it speaks this exercise's own name and opens M7.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar handler, which restarts the countdown from timeRemaining and
            // speaks the resume text if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and flagged for resume; one the user
        // paused or canceled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog and pauses instead of leaving the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog from its constructor, so creating the object is enough to
     * display it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by the back key or an outside tap, which,
            // like the close and continuar buttons, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the stopped countdown from resuming through onStop
                    // and onStart before this screen is finished and C5N3E2 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown only resumes when the
                    // continuar view is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd is called, and both of its callbacks do nothing.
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
        // Forwards the activity's resume to the banner; the null check covers a banner view that
        // was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
