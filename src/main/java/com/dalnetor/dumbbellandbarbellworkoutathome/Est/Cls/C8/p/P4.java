/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF
 * loaded from assets, and counts down 30 seconds; when the countdown ends it optionally whistles,
 * speaks the exercise name and opens M4. The countdown is a CountDownTimer ticking every 100 ms.
 * Pause, leave and lifecycle handlers stop it mostly by setting isPaused or isCanceled, and the
 * continue button replaces it with a new timer built from timeRemaining. onStop and onStart share
 * resumeOnStart, so a timer that was running when the screen was hidden restarts through the
 * continue button on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (speech) switches; both
     * count as on when never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is only spoken when going back to M3. ejercicioName is the title, the detail
     * screen title and the cue spoken on finish or skip forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 30 in onCreate. It is also the divisor that turns
     * milliseconds left into a 0 to 100 progress value.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not stopped. The continue button builds its
     * new timer from this, and before any such tick it is still 0.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently in use. Each continue click replaces it, so onStop's cancel only reaches
     * the latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running timer and cleared by onStart, which then resumes the
     * countdown.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //ADS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    //PREFERENCIAS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both preference helpers open the same "MyPrfDB" file in private mode (0). It holds the
     * subscription flags and is separate from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys never saved read as false, so a missing subscription flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Created and initialised in onCreate, then used by both timers and several buttons to queue
     * spoken cues.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //NOMBRE EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.est_17);
        ejercicioName = getResources().getString(R.string.est_18);
        ejercicioDesc = getResources().getString(R.string.Desc_est_18);
        ejercicioGif = "est_18.gif";
        ejercicioVideo = "pkzm1ktbjrc";

        //PROGRESO DE EJERCICIOS
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO
        TextView txt_exercise = findViewById(R.id.titulo);
        txt_exercise.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF file is read into memory before playing. If the asset can't be read, the
        // IOException is ignored, the image stays empty and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //PROGRESO DE EJERCICIOS
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_08);

        // Final copies so the anonymous click listener can read them when it builds the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonDetails = findViewById(R.id.info);
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details only sets isPaused, and the running timer cancels itself on
                // its next tick. Because isPaused is already true when onStop runs, resumeOnStart
                // is not set, so the user must press continue after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //ADD-BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true the banner stays hidden
        // whatever the biyearly and yearly flags hold; when it is false the banner is loaded.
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

        //TEXTVIEW
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Pre-checking variables
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Other variables
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks from the opposite side as
        // time runs out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Ini TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 30, the timer runs for 30 * 1000 = 30000 ms and ticks every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and leave handlers stop it through these flags; it cancels itself on
                // the first tick after either flag is set, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by truncating, so 29950 ms left displays 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is milliseconds left divided by duration * 10. For example, 30000 /
                    // 300 = 100 at the start and 15000 / 300 = 50 halfway through.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The finish path only runs if no tick cancelled the timer first. It reads both
                // sound switches when the countdown ends, so changes made during the exercise
                // still apply.
                final boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    // Comment the code below to disable whistle
                    SoundPool.playWhistle(getApplicationContext());
                }
                final boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Comment the code below to disable voz
                    String nextUpText = ejercicioName;
                    ttsManager.initQueue(nextUpText);
                }
                progressBar.setProgress(0); // Reset the progress bar

                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so going back from M4 does not return here.
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown and the countdown marked paused. The dialog's own
                // continue button only dismisses it, so the countdown restarts only through this
                // screen's continue button.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses, then offers the app's store listing as plain text through a
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming speaks the sn_weiter string when voice is on, then restarts the GIF and
                // clears both flags before the new timer starts.
                final boolean voz1 = sharedPref.getBoolean("voz", true);
                if (voz1) {
                    // Comment the code below to disable voz
                    String nextUpText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextUpText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved remainder; the paused one is
                // cancelled first.
                long remaingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer uses the same progress formula against the full duration.
                // For example, resuming with 12000 ms left shows 12000 / 300 = 40.
                countDownTimer = new CountDownTimer(remaingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        String nextUpText = ejercicioName;
                        // Like the first timer, this finish path follows what "pito" and "voz"
                        // hold.
                        final boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            // Comment the code below to disable whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nextUpText);
                        }

                        // As with the first timer, the progress bar is reset, M4 is opened without
                        // animation, and this activity and its affinity stack are closed.
                        progressBar.setProgress(0); // Reset the progress bar
                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing only sets the flag. The timer cancels on its next tick, and timeRemaining keeps
        // the value from the tick before.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final boolean vozP = sharedPref.getBoolean("voz", true);
                if (vozP) {
                    String nextUpText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextUpText);
                }
            }
        });

        // Going back sets both flags so the timer stops and onStop leaves resumeOnStart unset. It
        // opens M3 and closes only this screen, without whistle.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                final boolean voz3 = sharedPref.getBoolean("voz", true);
                if (voz3) {
                    // Comment the code below to disable voz
                    String nextUpText = ejercicio0Name;
                    ttsManager.initQueue(nextUpText);
                }
                Intent i = new Intent(P4.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward opens M4 at once, without the whistle or the countdown finishing.
        // Unlike the finish path, it uses finish() rather than finishAffinity().
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                final boolean voz4 = sharedPref.getBoolean("voz", true);
                if (voz4) {
                    // Comment the code below to disable voz
                    String nextUpText = ejercicioName;
                    ttsManager.initQueue(nextUpText);
                }

                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set an AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load ad
        requestNewInterstitial();
    }

    /**
     * Progress markers, looked up and hidden in onCreate and used nowhere else.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue button's full handler: speech, GIF restart and a new
            // timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running, with neither flag set, is halted and marked for
        // resume. A screen the user paused or is leaving stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press shows the exit dialog and pauses instead of leaving straight away.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request marks DEVICE_ID as a test device. It is called once from onCreate and again from
     * onAdClosed after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false. The listener's callbacks are
     * empty, so loading results have no effect here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner's pause, resume and destroy follow this activity's lifecycle. The null checks
        // cover calls made before onCreate assigned it.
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

    //DIALOG
    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, which builds and shows the dialog. Callers just
         * create an instance and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
            // Leaving opens C8Act and, when the monthly flag is false, shows the interstitial. It
            // then sets isCanceled so the timer stops and onStop will not arm a resume, before
            // closing this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C8Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Staying only dismisses the dialog; the countdown stays paused until this screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
