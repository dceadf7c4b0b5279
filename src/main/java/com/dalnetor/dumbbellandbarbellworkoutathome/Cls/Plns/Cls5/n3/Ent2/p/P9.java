/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds with a text timer and a progress bar, and when time runs out it
 * whistles and speaks according to settings and then moves on to M9. The click listeners and
 * lifecycle methods work with the running CountDownTimer only through the shared isPaused,
 * isCanceled and timeRemaining fields, and the continue button builds a new timer from
 * timeRemaining. onStop and onStart pause and resume a running countdown through resumeOnStart.
 * Subscription flags read from the MyPrfDB preference file decide whether the bottom ad banner is
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Preference file holding the subscription flags, kept apart from the default preferences that
     * hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView mGifImageView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the base of the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When true, the timer stops itself on its next tick, and onStop does not arm resumeOnStart.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as left for good, by navigation or exit; only the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; resuming restarts from this recorded tick
     * rather than from the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart once it has been
     * used.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously and returns only after the write finishes, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean isSubscribed) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item_id, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown, and nothing in this
                // listener restarts it; only the continue button does.
                mGifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(P9.this);
            }
        });

        // ejercicio0Name is spoken when going back to M8, ejercicioName is the title and is spoken
        // when moving on to M9, and the video value is only passed to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory; if it is missing or unreadable the exception is
            // ignored and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            mGifImageView.setBytes(bytes);
            mGifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red color, marking this step's icon in the
        // row.
        ejer9.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_05);

        // Final local copies let the anonymous listener below capture these values, as Java
        // requires for locals used inside inner classes.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mGifImageView.stopAnimation();
                isPaused = true;

                Intent m = new Intent(P9.this, DetailActCls.class);
                m.putExtra("titulo", title);
                m.putExtra("desc", desc);
                m.putExtra("gif", gif);
                m.putExtra("video", video);

                // Inicia la actividad
                startActivity(m);
            }
        });

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: true hides the banner, and the nested checks only
        // hide it again, while false requests an ad.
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

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Configuramos nuestro reloj y lo iniciamos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 40 seconds makes the timer run 40 * 1000 = 40000 ms, with a tick every 100
        // ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, info, share and navigation only set flags, and the timer cancels
                // itself on its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, so 39950 ms displays 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0..100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from M9 does not return to this step.
                Intent m = new Intent(P9.this, M9.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing comes after the dialog is shown, but the flag still takes effect on the
                // timer's next tick.
                new DialogCerrarRutina(P9.this);
                mGifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text link through the system chooser; the countdown stays paused
                // when the user comes back.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume prompt, which also happens when onStart resumes through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                mGifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Iniciamos nuestro proceso desde donde se quedó
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers can never tick together and
                    // both reach onFinish.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration, so a
                // resumed 20000 ms shows 50 rather than 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // Like the first timer's onFinish, this finish path follows the "pito" and
                    // "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent m = new Intent(P9.this, M9.class);
                        startActivity(m);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // finish() runs.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Goes back to M8 and, unlike onFinish, closes only this activity.
                Intent m = new Intent(P9.this, M8.class);
                startActivity(m);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Skips ahead to M9 at once: the same target as onFinish, but without the whistle,
                // and it closes only this activity.
                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation and resumes a countdown that onStop paused; one the user paused is
        // left as it is.
        mGifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user paused or that navigation left behind is not marked; only a
        // running one is stopped and remembered.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        mGifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the exit dialog and pauses, just as the close
        // button does.
        new DialogCerrarRutina(P9.this);
        mGifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers do not keep the
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the X and continue buttons, and the
            // countdown stays paused in every one of these cases.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from arming a resume while this activity finishes,
                    // and then C5N3E2 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Looked up in onCreate; the lifecycle methods below use it whether or not an ad was
     * requested.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Registers the given device as a test device for this ad request.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // Forwards the activity's resume to the ad view; onPause and onDestroy below do the same
        // for pause and destroy, so the banner follows the activity's lifecycle.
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

}
