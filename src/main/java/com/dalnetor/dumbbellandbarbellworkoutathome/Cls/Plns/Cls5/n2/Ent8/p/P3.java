/*
 * Runs one timed exercise inside a workout sequence. The exercise name, description, animation and
 * video id are set in onCreate, and a 30 second countdown then drives the on-screen seconds and
 * the progress bar. When it finishes, the screen can whistle and speak the exercise name, then
 * opens M3 and finishes this task's activities. The listeners share three flags (isPaused,
 * isCanceled, resumeOnStart) and timeRemaining. Pausing stops the timer on its next tick, and
 * continuing builds a fresh timer from the last remaining time; left and right skip to M2 or M3. A
 * banner ad loads only when none of the three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown is never suspended in place: every path that halts it sets a flag or calls
 * cancel(), and every path that restarts it creates a new CountDownTimer.
 */
public class P3 extends AppCompatActivity {
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode, so the subscription flags are kept in an app-private file
     * separate from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as unsubscribed and
     * shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * The exercise before this one; the left button speaks this name before opening M2.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Timer length in seconds; it is also the divisor base when the progress percentage is
     * derived.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Both flags are read on every tick: if either is true, the running timer cancels itself
     * within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last remaining milliseconds seen by a tick. Continue restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Opens a confirmation dialog as a side effect of construction; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close icon does. None of the dismiss
            // paths resumes the timer, so the user must press continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the flag makes the still-running timer cancel itself on its next
                    // tick, so onFinish cannot later launch M3 after the user has left.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E8.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown and the animation; it stays paused after
        // the dialog closes.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno8 (P3.this);
            }
        });

        ejercicio0Name = getResources().getString((R.string.z15));
        ejercicioName = getResources().getString((R.string.z78));
        ejercicioDesc = getResources().getString((R.string.Desc_z78));
        // The asset file name is also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen shows no
        // animation; the timer still runs.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] gifbytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(gifbytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Copied into locals so the anonymous listener below can capture them.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running in the background while
                // DetailActCls is in front.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The shared layout has slots up to ejer15; this workout hides slots 9 to 15.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // All three subscription ids are checked, so any single active plan is enough to hide the
        // banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa =(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a literal, so duration is always 30 here.
        duration = Integer.parseInt(("30"));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 seconds times 1000 gives 30000 ms, with a tick every 100 ms.
        long mills = duration * 1000;
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() is called from inside the tick, so a paused timer stops without
                    // updating timeRemaining, and the value from the last unpaused tick is kept.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so sound and voice stay on until the user
                // turns them off in settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from M3 does not return into this workout.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, then the countdown is paused behind it.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining. onStart also reaches this code by simulating a click, which
        // repeats the spoken "continue" cue.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuos = getResources().getString((R.string.sn_weiter));
                    ttsManager.initQueue(continuos);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local mills shadows the outer one; it holds whatever the last unpaused tick
                // recorded.
                long mills = timeRemaining;
                // The old timer is cancelled first so that two timers never tick at once and write
                // to the same views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body repeats the original timer. Progress is still divided by the full
                // duration, so the bar continues from the point where it stopped and does not
                // refill.
                countDownTimer = new CountDownTimer(mills, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer stops itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString((R.string.sn_pause));
                    ttsManager.initQueue(pausa);
                }
            }
        });
        
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled keeps the abandoned timer from ever firing onFinish and opening M3
                // over M2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the same screen the timer would open, but it calls finish() instead of
        // finishAffinity(), so earlier activities stay in the back stack.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The animation restarts on every start, even when the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click reuses the continue logic: the flags are cleared and a new timer
            // is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; a timer the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly here, because no further tick may arrive to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back button never leaves directly: it shows the same confirmation dialog as the close
     * icon and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * DEVICE_ID is registered as a test device on the request, and the listener callbacks are
     * empty, so a load failure has no visible effect.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The null check covers subscribed users as well: the view exists but was only hidden, so it
     * is still resumed, paused and destroyed along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner  != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner  != null) {
            mBottomBanner.destroy();
        }
    }
}
