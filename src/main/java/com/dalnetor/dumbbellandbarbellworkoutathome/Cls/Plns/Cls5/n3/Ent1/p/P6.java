/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF loaded from
 * assets, then counts down 35 seconds on a text view and a progress bar. When the countdown ends
 * it optionally whistles and speaks, then moves on to M6. The flags isPaused and isCanceled,
 * together with timeRemaining, are shared by the countdown timers, the buttons and the lifecycle
 * callbacks. Every pause path only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a fresh timer from timeRemaining. Banner and interstitial ads run unless a
 * stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity{

    /**
     * Created and initialised in onCreate; every spoken prompt goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    /**
     * Checked by each timer tick: once true, the timer cancels itself within about 100 ms. Only
     * the continuar handler sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left or exited, so a timer that is still alive stops on its next tick
     * instead of updating views or navigating.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick. It is updated every 100 ms while the timer is running
     * and is the starting length of any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to interrupt a running countdown, so that onStart can restart the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total step length in seconds. It is also the divisor base for the progress bar, so a resumed
     * timer still shows progress against the full length.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE. The same named file is read here and written through
     * getPreferenceEditObject.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit() writes synchronously, so a later getSubscribeItemValueFromPref in the same process
     * sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen setup, the listeners and the first countdown all happen here. The countdown
        // starts immediately, with the prompt text showing.
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the step. The countdown stays stopped until the
                // continuar button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P6.this);

            }
        });

        // The name of the exercise that botonLeft navigates back to. It is spoken when the user
        // moves left.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        String text = ejercicioName;
        titulo.setText(text);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The GIF file is read fully into memory and handed to the view as bytes. If opening
            // or reading fails, the view is left without an animation.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView image10 = findViewById(R.id.ejer6);
        image10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the step's indicator icon with the red colour resource; SRC_IN keeps the icon
        // shape and replaces its colour.
        image10.setColorFilter(ContextCompat.getColor(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // The anonymous listener copies the exercise fields when it is created, so the detail
            // screen receives the values set just above.
            private String title = ejercicioName;
            private String desc = ejercicioDesc;
            private String gif = ejercicioGif;
            private String video = ejercicioVideo;

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way the pause button
                // does.
                isPaused = true;

                Intent intent = new Intent(P6.this,DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner. Only when all three are false
        // is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length held as text and parsed, giving 35 seconds. A non-numeric value here would
        // make parseInt throw and stop onCreate.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the filled part shrinks from the opposite side as the value
        // counts down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms. The timer ticks every 100 ms.
        long timerDuration = duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly: the tick that sees a set flag cancels
                // its own timer and leaves timeRemaining at the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // A percentage of the full step. For example, at 17500 ms left, 17500 / (35 *
                    // 10) = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both sound preferences default to on when no value is stored. The whistle key is
                // read from default shared preferences, not from the subscription file.
                boolean soundOn = sharedPref.getBoolean("pito", true);
                if (soundOn == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn == true) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this,M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the tasks's lower activities in the same
                // affinity, so back from M6 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the confirmation dialog and pauses the countdown.
                // Dismissing the dialog does not restart it; only continuar does.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, since the chooser covers this screen.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler. It also runs automatically from onStart after onStop interrupted
                // a running countdown.
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn == true) {
                    String nextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercise);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // Cancelling the old timer first means two timers never drive the same views at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded timeRemaining rather than from the
                // full duration. For example, if the step was paused at 12300 ms, the display
                // shows 12 and progress resumes near 35.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // Uses the full duration as the base, so the bar continues from where
                            // it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Same completion sequence as the first timer: optional whistle, optional
                        // spoken name, bar cleared, then navigation to M6.
                        boolean soundOn = sharedPref.getBoolean("pito", true);
                        if (soundOn == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean vozOn = sharedPref.getBoolean("voz", true);
                        if (vozOn == true) {
                            String nextExercise = ejercicioName;
                            ttsManager.initQueue(nextExercise);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this,M6.class);
                        startActivity(intent);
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
                gifImageView.stopAnimation();
                // Only the flag is set. The timer stops on its next tick, which keeps
                // timeRemaining consistent for the continuar handler.
                isPaused = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn == true) {
                    String nextExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextExercise);
                }

            }
        });

        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops and onStop does not mark it for
                // automatic resume.
                isCanceled = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn == true) {
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }

                Intent intent = new Intent(P6.this,M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this step is closed.
                finish();
            }
        });

        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn == true) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                Intent intent = new Intent(P6.this,M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial loads as soon as the screen opens, so that it can be shown when the
        // user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an interstitial is closed, a new one is requested, so a later show call
                // has a fresh ad to use.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Building an instance creates and shows the dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show, instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task's activities before C5N3E1 is started, so leaving the
                    // routine does not return to any exercise step.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as abandoned, so onStop does not schedule an automatic
                    // resume.
                    isCanceled = true;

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


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the same code restarts the timer from timeRemaining
            // after the app returns to the foreground.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown is only marked for resume if it was actually running. A step the user paused
        // stays paused when the screen becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because ticks can stop while the activity is not visible, so
            // the flag alone might not be seen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never closes the screen directly. It always opens the exit confirmation and pauses
        // the countdown, because super is not called.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks the given device as a test device, so ads loaded on it are test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where onCreate did not reach the banner lookup. The
        // banner is paused, resumed and destroyed alongside the activity lifecycle.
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

    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner. It is called once from onCreate and
        // again after every closed interstitial.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

}
