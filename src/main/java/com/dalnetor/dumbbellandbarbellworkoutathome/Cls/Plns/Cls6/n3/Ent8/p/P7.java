/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and GIF,
 * counts down 30 seconds, and on finishing moves on to M7 after an optional whistle and spoken
 * name. The flags isPaused and isCanceled and the value timeRemaining are shared by the timer
 * callbacks, the buttons and the lifecycle methods. Pausing only sets a flag, and the next tick
 * cancels the timer. Resuming builds a fresh timer from timeRemaining. When the screen stops
 * mid-count it sets resumeOnStart, and onStart then replays a click on the continue button. The
 * bottom ad banner loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Exercise length in seconds. It sets the timer length and is the divisor used to turn
     * remaining milliseconds into progress.
     */
    private int duration;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that interrupts the exercise. A running timer checks it on each tick
     * and cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left, right or exit controls. Like isPaused, it stops
     * the timer on its next tick, and it keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a tick that ran unpaused. The continue
     * button uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the following onStart,
     * which consumes it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode. This file is separate from the default preferences that hold the
     * sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Exercise name that is spoken when the left control goes back to M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno8 dialogInfoLeyenda = new DialogInfoClases6Nivel3Entreno8(P7.this);
            }
        });

        // The z73 string goes into ejercicio0Name. The z102 strings below describe the exercise
        // shown on this screen.
        ejercicio0Name = getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.z73);

        ejercicioName = getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.z102);
        ejercicioDesc = getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.Desc_z102);
        // Asset file name loaded into the GIF view and also passed to DetailActCls.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Set Title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // SETTING GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before animating it. If an IOException occurs, the
        // view is left without an image and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {

        }

        // COLOR DE EJERCICIOS
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView th1 = findViewById(R.id.image);

        th1.setImageResource(R.drawable.clases_06);

        // Final copies captured by the info listener. They carry the values assigned just above
        // into DetailActCls.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView ejer9 =  findViewById(R.id.ejer9);
        // GONE rather than INVISIBLE, so ejer9 to ejer15 take no layout space.
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded. The nested biyearly and
        // yearly checks apply the same GONE again and change nothing.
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

        TextView textMensaje = findViewById(R.id.textPausa);
        textMensaje.setText(R.string.preparate);

        // SHARED PREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it fills and empties from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Initializing Text To Speech engine.
        ttsManager = new TTSManager();
        ttsManager.init(P7.this);

        // 30 seconds becomes 30000 ms, and the timer ticks every 100 ms.
        final long l_duration = duration * 1000;

        countDownTimer = new CountDownTimer(l_duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29950 ms shows as 29.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Scales remaining time to 0–100 using the full duration. For example, 30000
                    // ms / (30 × 10) = 100, and 15000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel takes effect here on the next tick after the flag is set,
                    // not at the moment the button is pressed.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound settings default to on when the preference is missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent playPage = new Intent(P7.this, M7.class);
                startActivity(playPage);
                overridePendingTransition(0, 0);
                // Also finishes the activities below this one in the task that share its affinity,
                // so M7 is left without them underneath.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's constructor builds and shows the dialog. The countdown then stops
                // on its next tick because of the pause flag.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();
                // Closing the dialog with its close or continue button only dismisses it. The
                // countdown stays paused until the continue control is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a system chooser to share a plain-text link. The exercise is paused first
                // so it does not keep counting behind the other app.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase when voice is on. This also happens when onStart
                    // triggers the click automatically.
                    String ejer0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer0);
                }

                // REINICIO LAS ANIMACIONES
                gifImageView.startAnimation();

                // REANUDO: QUITO LA PAUSA
                isPaused = false;
                isCanceled = false;

                // VARIABLES
                long l_duration1 = timeRemaining;

                // CONTADOR
                if (countDownTimer != null) {
                    // Cancels any existing timer before replacing it, so two timers cannot both
                    // reach onFinish and open M7 twice.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left. For example, if 12000 ms remained,
                // the bar restarts at 12000 / 300 = 40 and counts down from there.
                countDownTimer = new CountDownTimer(l_duration1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration, not by the remaining time, so
                            // the bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {

                        // SONIDO
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        // VALOR EN CERO
                        progressBar.setProgress(0);

                        //IR A LA SIG ACTIVITY
                        Intent playPage = new Intent(P7.this, M7.class);
                        startActivity(playPage);
                        overridePendingTransition(0, 0);
                        // Matches the first timer's finish path, so pausing and resuming still
                        // leads to M7 the same way.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer stops itself on its next tick, and
                // timeRemaining keeps the last value recorded before the pause.
                isPaused = true;

                // SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer0);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that a tick arriving before this activity is gone cancels
                // the timer instead of reaching onFinish.
                isCanceled = true;

                // SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise behind this one before going back to M6.
                    String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }

                //IR A LA ACTIVITY ANTERIOR
                Intent playPage = new Intent(P7.this, M6.class);
                startActivity(playPage);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicioName;

                    ttsManager.initQueue(ejer0);
                }

                //IR A LA SIG ACTIVITY
                Intent playPage = new Intent(P7.this, M7.class);
                startActivity(playPage);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so the activities below stay in the task.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate, which
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click, which rebuilds the timer from timeRemaining. A countdown
            // the user had paused before leaving stays paused, because onStop sets resumeOnStart
            // only when the countdown was running.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts only a countdown that is actually running. isPaused is set so that this
        // behaves like a user pause for any callback that arrives later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // SE DETIENEN LAS ANIMACIONES
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit confirmation instead of closing the screen.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Inner class so its buttons can set the activity's isCanceled and finish it. The constructor
     * builds and shows the dialog, and the object itself holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, with the same effect as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the exercise as cancelled so a pending tick cannot reach onFinish
                    // after the user chose to exit.
                    isCanceled = true;

                    finish();
                    // After finishing this screen, opens Clase6Nivel3Entreno8 instead of
                    // continuing to the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // The load starts before the listener is attached. Both listener callbacks are empty, so
        // loading and closing the ad trigger no action here.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Null check because the banner is looked up in onCreate. The banner is also destroyed
        // when subscribed and hidden.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Make sure to resume the AdView.
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so ad refresh can continue.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Make sure to pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses ad activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
