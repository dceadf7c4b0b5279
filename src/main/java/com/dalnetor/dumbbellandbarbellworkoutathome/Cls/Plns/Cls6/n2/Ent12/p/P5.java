/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and looping
 * animation, runs a 60-second countdown, and then hands off to the M5 activity. The countdown
 * timer, the pause, continue, skip and close controls, and the lifecycle callbacks all coordinate
 * through the shared isPaused, isCanceled and timeRemaining fields. A running timer cancels itself
 * on its next tick once either flag is set, and continuing builds a new timer from timeRemaining.
 * A bottom ad banner is loaded unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used to open the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so without a stored flag the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemPurchased) {

        return getPreferenceObject().getBoolean(itemPurchased, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean success result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String itemPurchased, boolean value) {

        getPreferenceEditObject().putBoolean(itemPurchased, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Most controls only set this flag, and the timer notices it on its next tick and cancels
     * itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; together with isPaused it tells onStop whether a
     * running countdown must be resumed later.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, updated only while running; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and flagging the pause keeps the countdown still while
                // the info dialog is open; it stays paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(P5.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M4, and ejercicioName is spoken on
        // finishing or skipping forward to M5.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because the view takes raw bytes.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Missing asset: the screen works without the animation
        }
        ImageView ej5 = findViewById(R.id.ejer5);

        ej5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors only the icon's opaque pixels with colorRojo, keeping its shape.
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture them; they travel as extras to
        // DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(P5.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", gifName);
                mIntent.putExtra("video", videoId);
                startActivity(mIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly flags
        // are read only in that case and only hide it again, so with the monthly flag false the ad
        // loads whatever the other two hold.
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

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" switches that gate the whistle and the
        // speech below. Both are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal yields 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it drains from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised with this activity before any initQueue call below.
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms, computed in int and widened to long on assignment.
        long milliseconds = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Because controls only set flags, up to about one tick interval can pass between
                // a tap and the actual cancel.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress falls from 100 toward 0 as millis / (60 * 10). For example, 60,000
                    // ms gives 100, and 45,000 ms gives 75 while the label shows 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }


            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each follow their stored switch, both
                // defaulting to on.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String string2 = ejercicioName;
                    ttsManager.initQueue(string2);
                }

                progressBar.setProgress(0);
                Intent mIntent = new Intent(P5.this, M5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens and the countdown is flagged paused; dismissing the dialog does
                // not resume it.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND shown through a chooser. Because isPaused is already set
                // when onStop runs, the countdown stays paused after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); // Simple text and URL to share
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also triggered by onStart after an automatic pause; it speaks the sn_weiter
                // string when voice is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String string2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;

                // Cancelling any previous timer keeps two countdowns from driving the same views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but starting from the
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String string2 = ejercicioName;
                            ttsManager.initQueue(string2);
                        }
                        progressBar.setProgress(0);
                        Intent mIntent = new Intent(P5.this, M5.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; timeRemaining keeps its last ticked value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String string2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string2);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer on its next tick and keep onStop from scheduling a
                // resume. finish() closes only this screen, unlike the natural end, which calls
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String string2 = ejercicio0Name;
                    ttsManager.initQueue(string2);
                }
                Intent mIntent = new Intent(P5.this, M4.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Skipping forward opens the same M5 activity as the natural end of the countdown,
                // but closes only this screen.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String string2 = ejercicioName;
                    ttsManager.initQueue(string2);
                }
                Intent mIntent = new Intent(P5.this, M5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, where the animation was already started.
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a later stop and start resumes again only if
        // onStop sets it anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused; one the user already paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since onStop means the
            // activity is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown is flagged paused.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown by the constructor itself; callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog alert = new Dialog(context);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back dismisses it just like the close and
            // continue buttons, leaving the countdown paused.
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) alert.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) alert.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) alert.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop schedules no resume;
                    // Clase6Nivel2Entreno12 is then started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            alert.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so ad load and close events trigger nothing here.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy, even when a subscription flag has hidden it.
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

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
