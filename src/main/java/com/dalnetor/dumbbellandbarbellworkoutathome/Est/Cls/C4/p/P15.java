/*
 * Runs one timed exercise screen. It plays an exercise animation from assets, counts down 30
 * seconds on a reversed progress bar with the seconds shown as text, and then opens M15, with an
 * optional whistle and the exercise name spoken aloud. The countdown depends on two shared flags,
 * isPaused and isCanceled. The pause, info, share, close and navigation taps set them, and each
 * timer cancels itself on its next tick once either one is set. The continue button replaces the
 * timer with a new one that starts from timeRemaining, and onStop and onStart reuse that path to
 * suspend and resume. A bottom banner ad is loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.C4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 30 in onCreate. It is also used as the progress divisor,
     * so it must stay non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. A running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left. Like isPaused, it makes the timer cancel itself, and while
     * it is set onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick. The continue handler builds its new timer
     * from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that the next onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the preferences file that holds the subscription flags, which decide whether the
     * banner is shown.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref (String key) {
        // A key that was never saved reads as false, and a false monthly flag leads to the banner
        // being loaded.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this returns; the boolean it
        // returns is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is locked, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // ejercicio0Name is spoken when going back to M6. ejercicioName is spoken when moving on
        // to M15 or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.est_36);
        ejercicioName = getResources().getString(R.string.est_21);
        ejercicioDesc = getResources().getString(R.string.Desc_est_21);
        ejercicioGif = "est_21.gif";
        ejercicioVideo = "nUxyg0ewsiE";

        // Slots ejer8 through ejer15 of the shared layout are hidden on this screen. ejer7 gets
        // the exercise icon tinted red below.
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
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset cannot
            // be opened or read, the exception is ignored and the screen carries on without the
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_04);

        // Copied into local variables so the anonymous click listener below can capture them.
        String title =  ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, returning from the details leaves the countdown paused until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (P15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // an ad is requested. The biyearly and yearly flags are read only after monthly is true,
        // so either one alone does not hide the banner.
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
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        // The default preferences hold the sound settings, "pito" for the whistle and "voz" for
        // speech. Both are treated as on when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 30 seconds gives a 30000 ms timer that ticks every 100 ms.
        long timerDuration = (long) duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 29999 ms left shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 300 for 30 seconds. So 30000 ms left gives progress 100,
                    // 15000 ms gives 50, and the value falls linearly toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The tap handlers only set flags, and the timer stops itself here on its next
                    // tick. timeRemaining keeps the last running value for continue to use.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                // Speaks this exercise's name as the countdown ends and the screen hands over to
                // M15.
                if (sharedPref.getBoolean("voz", true)) {
                    String idioma = ejercicioName;
                    ttsManager.initQueue(idioma);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it that
                // share its affinity, so M15 is left on its own in the task.
                finishAffinity();
            }
        }.start();

        ImageView bclose = findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                // The countdown stays paused while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView bshare = findViewById(R.id.buttonShare);
        bshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is the store link built from this package name.
                final String appName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // This handler also runs from onStart when resuming, so the continue phrase is
                    // spoken in that case too.
                    String idioma = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(idioma);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue the countdown timer from where it was paused
                long timerDuration = timeRemaining;
                // The old timer is cancelled first so two timers never tick at the same time.
                // Tapping continue while the countdown is running restarts it from the last tick's
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {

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
                        // Same finish path as the first timer: optional whistle and speech, then
                        // M15, and the task is cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String idioma = ejercicioName;
                            ttsManager.initQueue(idioma);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick and leaves
                // timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String idioma = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(idioma);
                }
            }
        });
        ImageView B_back = findViewById(R.id.left);
        B_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule a resume.
                // finish removes only this screen before M6 is shown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String idioma = ejercicio0Name;
                    ttsManager.initQueue(idioma);
                }
                Intent next = new Intent(P15.this, M6.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next1 = findViewById(R.id.right);
        next1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the remaining time and opens M15 without the whistle. Unlike the timer's
                // finish path, it closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String idioma = ejercicioName;
                    ttsManager.initQueue(idioma);
                }
                Intent next = new Intent(P15.this, M15.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended here. One the user paused stays
        // paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It pauses the countdown and asks for confirmation
        // through the dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Quit confirmation dialog. The close and continue buttons only dismiss it and leave isPaused
     * set, so the countdown resumes only through the screen's continue button. bsalir marks the
     * screen canceled, finishes it and opens C4Act.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bcerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = dialog.findViewById(R.id.buttonSalir);
            Button bcontin = dialog.findViewById(R.id.buttonContinuar);
            bcerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before finishing so that the timer cancels itself and
                    // onStop does not schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4Act.class));
                }
            });
            bcontin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Builds a banner request that names DEVICE_ID as a test device. The listener callbacks
        // below are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // findViewById can return null, so the lifecycle is passed on to the banner only when it
        // was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner along with the activity keeps it from refreshing while the screen is
        // not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources once the activity is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
