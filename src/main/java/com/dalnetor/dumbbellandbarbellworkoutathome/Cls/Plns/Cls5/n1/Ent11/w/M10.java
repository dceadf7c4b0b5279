/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 35 seconds with a text label and a progress bar, and then moves on to the next
 * screen. Play, pause, the close dialog, the lifecycle callbacks and the countdown's own ticks all
 * coordinate through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields. A
 * pause recorded anywhere stops the countdown at its next tick, and play restarts it from
 * timeRemaining. The previous and next arrows, and the end of the countdown, open P10 or P11 and
 * finish this activity. Spoken cues and a whistle depend on the "voz" and "pito" default
 * preferences, while the separate PREF_FILE store holds subscription flags that decide whether the
 * bottom banner ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Texts for the current exercise; ejercicioName and ejercicioNext are appended to the spoken
     * cues when leaving this screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager=null;
    /**
     * isPaused stops the countdown at its next tick and is undone by play; isCanceled marks that
     * this screen is being left, and it also keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last shown tick; play restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it by
     * clicking play.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused before showing the dialog halts the
                // countdown at its next tick; it stays paused until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(M10.this);

            }
        });

        final String titu = getResources().getString(R.string.z65);
        ejercicioName = titu;
        final String des = getResources().getString(R.string.Desc_z65);
        ejercicioDesc = des;
        final String gif = "z65.gif";
        ejercicioGif = gif;
        final String video = "BCW8kgr8D9c";
        ejercicioVideo = video;
        String siguiente = getResources().getString(R.string.z74);
        ejercicioNext = siguiente;

        final ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(titu);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if the asset
        // cannot be read, the exception is swallowed and the view gets no bytes.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(gif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String titulo = titu;
        final String desc = des;
        final String _gif = gif;
        final String _video = video;

        ImageView imgInf = findViewById(R.id.ejer10);
        imgInf.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isPaused is set before startActivity, so the onStop that follows sees a paused
                // countdown and does not set resumeOnStart; on return, the countdown waits for
                // play.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M10.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", _gif);
                i.putExtra("video", _video);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, and each is treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first countdown starts from 35000 ms.
        final String timerDuration = "35";
        duration = Integer.parseInt(timerDuration);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it straight away.
                isCanceled = false;

                // Play does not resume the old timer. It cancels it and starts a new one from the
                // last recorded remaining time.
                long startTime = timeRemaining;
                // Cancelling the old timer keeps two timers from updating the label and
                // timeRemaining at once, for example when play is pressed while the countdown is
                // already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText("" + (millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when "voz" is on or has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here; its next tick sees isPaused, cancels itself and
                // leaves timeRemaining at the last shown value.
                isPaused = true;
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // after finish().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String detener = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(detener + ejercicioName);
                }

                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String detener = getResources().getString(R.string.pausa);

                    ttsManager.initQueue(detener + ejercicioNext);
                }

                // Like onCountdownFinish, the next arrow opens P11 and announces ejercicioNext,
                // but without the whistle.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog either dismisses or leaves the routine; after a dismissal the
                // countdown stays paused until play is pressed.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a chooser with a plain-text store link; the countdown is paused
                // first because the chooser covers this screen.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is set up after the listeners that use it are attached; those listeners
        // can only run once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; 35 gives 35000.
        long startTime = duration * 1000;
        // Each tick checks the flags and cancels itself, so a pause takes effect within one 100 ms
        // tick. timeRemaining keeps the last value shown, and play resumes from it.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        gifImageView.startAnimation();
        // Only a countdown that onStop interrupted is resumed; one paused by the user stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses play's handler, which starts a fresh timer from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or being left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once, rather than left to notice isPaused on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the confirmation dialog; super is not called, so the activity does
        // not close directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs out; it moves forward like the next arrow, but it also empties the
     * bar and may play the whistle.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" is treated as on when absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String detener = getResources().getString(R.string.pausa);

            ttsManager.initQueue(detener + ejercicioNext);
        }
        Intent intent = new Intent(this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Called only when no subscription flag is set; the request registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ads loading or closing has no effect on the workout.
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                        }

                                        public void onAdLoaded() {
                                        }
                                    }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume, pause and destroy lets the AdView follow the activity's lifecycle.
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

    /**
     * An inner, non-static class, so its buttons can set isCanceled and call finishAffinity and
     * startActivity on this activity; constructing it builds and shows the dialog, and the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it the same way the close icon and
            // the continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled keeps onStop from setting resumeOnStart while the task is being
                    // finished.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, and C5N1E11 is then started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
