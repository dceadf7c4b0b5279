/*
 * Runs a 40-second timed exercise screen: it plays a GIF from assets, counts down with a seconds
 * readout and a progress bar, and on finishing opens M5. The pause, continue, back, forward, info
 * and close controls work through the shared isPaused and isCanceled flags, which the timer checks
 * on each tick, plus timeRemaining, which continue uses to start a fresh timer. Subscription flags
 * in the "MyPrfDB" preferences decide whether the bottom banner loads. onStop and onStart pause
 * and resume a running countdown while the screen is out of view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription booleans, separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens PREF_FILE in private mode (0) on every call and returns a new editor, so the caller
     * must commit or the change is lost.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref;
    }

    /**
     * A key that was never saved reads as false, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread before returning; its success result is
     * not checked.
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    /**
     * Step indicator images; onCreate looks up ejer11 to ejer15 and hides them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds (40). It sets the timer's start in milliseconds and also
     * scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When either flag is true, the running timer cancels itself on its next tick; isCanceled also
     * keeps onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button stops the GIF and sets isPaused, so the countdown halts on its next tick
        // while the info dialog is open.
        ImageView ib = (ImageView)findViewById(R.id.buttonInfoClases);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel2Entreno13(P5.this);
            }
        });

        // ejercicio0Name is spoken when going back to M4; ejercicioName is the title and is spoken
        // on finish or forward.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejer11 = (ImageView) findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);
        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. On IOException the catch does nothing, so the
        // view stays empty and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Tints the ejer5 indicator red to mark the current step.
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen gets the title, description, GIF file name and video id.
                // Because isPaused is already true, onStop does not set resumeOnStart, so the
                // countdown stays paused until continue is pressed.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides here. The nested biyearly and yearly checks run only when monthly
        // is true and set the same GONE state, and with monthly false the banner loads whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textRe = (TextView) findViewById(R.id.textPausa);
        textRe.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (voice), both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 40 * 1000 gives 40,000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds, e.g. 12,900 ms shows "12".
                    textView.setText("" + millisUntilFinished / 1000);
                    // scales the remaining time to a 0..100 progress value
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40,000 ms gives 100 and 12,900 ms
                    // gives 32 (32.25 floored).
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is lazy: the handlers only set flags, and the timer stops itself
                    // here on the next tick. timeRemaining keeps the value from the last unpaused
                    // tick.
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name if they are enabled, then opens
            // M5 with no transition. finishAffinity finishes this activity and those below it in
            // the task that share its affinity.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the confirm dialog and pauses the countdown; choosing
                // continue in the dialog does not restart it.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text message through the system chooser and pauses the countdown
                // first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                // Continue also works while the timer is running: the old timer is cancelled and a
                // new one starts from the last tick's value, so at most one timer drives the UI.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot taken before the new timer's ticks start overwriting timeRemaining.
                long timeRemainingLocal = timeRemaining;
                // Creates a new timer for what is left; the paused one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the one in onCreate, so a change
                // to either must be made to both.
                countDownTimer = new CountDownTimer(timeRemainingLocal, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the original duration rather than timeRemainingLocal, so the
                            // bar keeps its 0 to 100 scale across restarts.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the timer notices within one 100 ms tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer stop on its next tick and keeps onStop from
                // arranging a resume. The previous exercise name is spoken, M4 opens, and only
                // this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView forward = (ImageView) findViewById(R.id.right);

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back, but it speaks this screen's exercise name and goes ahead to M5
                // without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the voice cue and timer rebuild
            // run exactly as on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to the next tick, because the flags alone only
            // stop it when a tick runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirm dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Building an instance shows the dialog at once; no reference is kept, and each button wires
     * itself to the dialog it captures.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue =  (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until continue on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any further tick or onStop from resuming the countdown
                    // while this screen is finished and C5N2E13 opens.
                    isCanceled = true;
                    P5.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Sends the request with DEVICE_ID registered as a test device; the listener callbacks
        // below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity even when it was hidden by
        // a subscription and never loaded.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
