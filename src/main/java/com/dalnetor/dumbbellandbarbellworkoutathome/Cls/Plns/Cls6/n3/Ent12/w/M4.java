/*
 * Runs one timed exercise step of a workout screen. It shows the exercise name and an animated GIF
 * from assets, counts down 45 seconds with a progress bar and spoken or whistle cues, then moves
 * on to P5. Pausing is done with flags rather than by stopping the timer directly: isPaused and
 * isCanceled make the next tick cancel the timer. timeRemaining keeps the last shown value, and
 * the continue button builds a fresh timer from it. onStop and onStart use resumeOnStart to stop
 * and restart a running count across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences read for the voice and whistle settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate; it is also the base of the progress
     * divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; when true, the timer cancels itself at its next tick instead of
     * updating the UI, so setting it is how every button pauses the count.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the exit dialog; like isPaused it stops the timer
     * at its next tick, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is MODE_PRIVATE; each call looks the file up again through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys that were never saved read as false, so a subscription counts as inactive until it is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotating the device does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the next tick cancels the countdown while
                // the info dialog is open; resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(M4.this);
            }
        });

        //Iniciando Variables del ejercicio
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        image.setImageResource(R.drawable.clases_06);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF from assets into memory for GifImageView; if the asset cannot be
        // opened, the exception is ignored and the view shows nothing.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so that the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView i = findViewById(R.id.ejer4);
        i.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count before opening the detail screen, passing the exercise's title,
                // description, GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds; milli below becomes 45 × 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state. If it is false, an ad is
        // loaded whatever the other two flags hold.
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


        ImageView btn_contSerie = findViewById(R.id.continuar);
        btn_contSerie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags and replaces any existing timer with one that starts
                // from timeRemaining; for example, a count paused at 30400 ms resumes showing 30
                // on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long rev = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate; a pause flag seen at a
                // tick cancels this timer from inside its own callback.
                countDownTimer = new CountDownTimer(rev, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share in percent: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                // The voice preference reads as true when it was never set, so cues are spoken
                // unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });


        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                // Pause only raises the flag; the timer is cancelled at its next tick, up to 100
                // ms later, and that tick does not update timeRemaining.
                isPaused = true;
            }
        });

        ImageView btn_left = findViewById(R.id.left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still delivered to this finishing
                // activity cancels the timer instead of writing to the views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String exer = ejercicioName;
                    ttsManager.initQueue(speak + exer);
                }

                // Opens P4 with no transition animation and finishes this activity, so it does not
                // stay in the back stack.
                Intent timer = new Intent(M4.this, P4.class);
                startActivity(timer);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_right = findViewById(R.id.right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String exer = ejercicioNext;
                    ttsManager.initQueue(speak + exer);
                }

                // Works like the left button but goes to P5 and announces ejercicioNext, which is
                // the same target used when the countdown ends.
                Intent timer = new Intent(M4.this, P5.class);
                startActivity(timer);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the count; dismissing the dialog does not clear
                // isPaused.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count before opening the system share chooser with the store link as
                // plain text.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite side as the remaining-time
        // percentage drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered, but before any click can be handled, since
        // clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);

        // duration is an int, so the product is computed as an int before widening to long; 45 ×
        // 1000 fits easily.
        long milli = duration * 1000;
        // The initial timer covers the full duration and starts as soon as the activity is
        // created.
        countDownTimer = new CountDownTimer(milli, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        // Resumes only a count that onStop interrupted; a count the user paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted here; isPaused is set before cancel, so a late tick
        // also stops.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press never leaves directly; it shows the exit dialog and pauses the count, like
        // the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; instances are created only for that
     * effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the count canceled, then finishAffinity finishes this activity and the
                    // ones below it in the task, and Clase6Nivel3Entreno12 is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Called from either timer's onFinish. It clears the bar, plays the whistle and speaks the
     * next exercise when those settings are on, then goes to P5 without animation and finishes
     * this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.pausa);
            String exer = ejercicioNext;
            ttsManager.initQueue(speak + exer);
        }
        Intent timer = new Intent(M4.this, P5.class);
        startActivity(timer);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID registered as a test device and loads it into the
        // banner; the listener's callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity lifecycle to the AdView, so the banner pauses and resumes along
        // with the screen.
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
        // destroy releases the banner once the activity is gone; no further calls are made on it
        // afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
