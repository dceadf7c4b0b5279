/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF and counts down 40
 * seconds on a label and a progress bar, then plays a whistle and/or speaks the name and moves on
 * to M5. Every control that leaves or interrupts the countdown only raises isPaused or isCanceled,
 * and the running timer cancels itself on its next tick. Resuming never restarts the stopped
 * timer; it builds a new one from timeRemaining. onStop and onStart reuse that same resume path by
 * clicking the continue button, so an interruption by another screen picks up where the countdown
 * left off. The bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Shared between the click handlers, the lifecycle callbacks and the timer ticks; any tick
     * that sees either flag set cancels its own timer.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, so a resume restarts from at most
     * 100 ms later than where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Preference file that holds the subscription flags, separate from the default preferences
     * used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag by its item id, returning false when it was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        boolean value = getPreferenceObject().getBoolean(itemId, false);
        return value;
    }
    /**
     * Stores the flag with commit(), which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // ejercicio0Name is only spoken by the back arrow, while ejercicioName is spoken on finish
        // and by the forward arrow.
        ejercicio0Name = getResources().getString(R.string.z26);
        ejercicioName = getResources().getString(R.string.z27);
        ejercicioDesc = getResources().getString(R.string.Desc_z27);
        ejercicioGif = "z27.gif";
        ejercicioVideo = "kR7dpUDUtXc";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be read, the exception is
            // caught and the screen carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Copies for the anonymous listener below, which can only capture final locals.
        final String titulog = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar animacion del gif
                gifImageView.stopAnimation();
                // Only stops the countdown; because isPaused is already true when the detail
                // screen covers this one, onStop leaves resumeOnStart false and the timer stays
                // paused on return until continue is pressed.
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titulog);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //CARGAMOS EL ADMOB o NO DEPENDIENDO SI COMPRÓ EL AD FREE VERSION
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; only when all three are
        // false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))       {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))       {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it is also the divisor base for the progress value in each
        // tick.
        duration = Integer.parseInt("40");

        //get the progressbar from the XML and rotate it 180 degrees
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Drawn turned by 180 degrees, so the bar fills from the opposite end to its default.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before any timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        // For 40 seconds this is 40000 ms.
        long durationInMillis = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar animacion del gif
                gifImageView.stopAnimation();
                isPaused = true;
                // The object is built only for its constructor's effect; the countdown is already
                // flagged as paused.
                DC1ActM4 c1ActM4 = new DC1ActM4(P5.this);
            }
        });

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only continuar stops a running timer from outside, before starting the next one.
                // Other handlers only raise isPaused or isCanceled, and the timer cancels itself on
                // its next tick, at most 100 ms later.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so the label reads 39 for 39999 ms left.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress = ms left / (duration * 10), that is, a percentage of the full
                    // duration: with duration 40, 40000 ms gives 40000 / 400 = 100 and 20000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are checked separately, so either, both or neither can sound
                // at the end.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = ejercicioName;
                    ttsManager.initQueue(initQueue);
                }

                progressBar.setProgress(0);

                // avanzar
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Finishes this activity and those below it in the task that share its affinity,
                // so the next exercise is not stacked on top of this one.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // llamo al dialog cerrar rutina
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                // parar animacion del gif
                gifImageView.stopAnimation();
                // The dialog's close and continue buttons only dismiss it and do not clear
                // isPaused, so the countdown stays stopped until the screen's continue button is
                // pressed.
                isPaused = true;
            }
        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar animacion del gif
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser; as with the info screen, returning does
                // not resume the countdown on its own.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume before restarting; this also runs when onStart clicks this
                // button to recover from an interruption.
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueue);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the cancel and rebuild, since only the ticks of the new timer
                // update timeRemaining from here on.
                long startTime = timeRemaining;

                // Each resume builds a new timer from timeRemaining, after cancelling the previous
                // one, which may still be running. isPaused and isCanceled are cleared first so the
                // new timer does not stop on its first tick.
                countDownTimer.cancel();
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer, repeated because each resume
                        // creates a fresh anonymous timer.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String initQueue = ejercicioName;
                            ttsManager.initQueue(initQueue);
                        }
                        progressBar.setProgress(0);

                        // Avanzar
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausa ImageView Button
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar animacion del gif
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last shown value for a later resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueue);
                }
            }
        });

        // ir hacia atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick, so its onFinish
                // cannot also start a screen after this one has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = ejercicio0Name;
                    ttsManager.initQueue(initQueue);
                }
                // retroceder
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Plain finish() here, unlike the timer's finishAffinity(), so only this activity
                // is closed.
                finish();
            }
        });
        // ir hacia adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the current exercise's name, the same announcement onFinish makes
                    // before moving on.
                    String initQueue = ejercicioName;
                    ttsManager.initQueue(initQueue);
                }
                // avanzar
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // start the animation
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click, so the restart happens once per interruption.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is actually running; a screen already paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the next tick, so no tick or onFinish
            // runs while the activity is not visible.
            countDownTimer.cancel();
        }
        // stop the animation
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close-routine dialog and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        // parar animacion del gif
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void setUpBottomBanner() {

        // Marks the request as coming from the listed test device.
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The banner field stays null if the layout has no banner view, hence the checks in each
        // lifecycle forwarder.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){ mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    /**
     * Builds and shows its dialog entirely inside the constructor, so callers only need to create
     * an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // button, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the custom layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonRutina = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving so the timer stops on its
                    // next tick and its onFinish cannot start another screen.
                    isCanceled = true;
                    finish();
                    // Uses the application context for the intent's source; the next screen is
                    // started after finish() is requested, which still lets it launch.
                    Intent i = new Intent(getApplicationContext(), C1ActM4.class);
                    startActivity(i);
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
}
