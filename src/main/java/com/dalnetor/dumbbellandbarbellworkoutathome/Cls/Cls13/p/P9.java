/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an asset GIF,
 * counts down 40 seconds on a progress bar and seconds label, then whistles and speaks if enabled,
 * starts M9 and calls finishAffinity. The flags isPaused and isCanceled are shared by the timers,
 * buttons and lifecycle callbacks. Each tick checks them and cancels its own timer, and
 * timeRemaining keeps the last tick so Continue can start a fresh timer from there. onStop pauses
 * a running countdown, and onStart resumes it by simulating a Continue tap. The bottom banner ad
 * loads only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All wiring happens in onCreate, and the anonymous listeners and timers there read and change the
 * fields below directly.
 */
public class P9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file for the subscription flags. Both helpers open it with mode 0, which
     * is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Spoken only by the Left button, which goes back to M8.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, sent to the detail screen, and spoken when the countdown ends or Right
     * is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset name that is read into bytes for the GIF view and also sent to the detail screen.
     */
    String ejercicioGif;
    /**
     * Only passed on, as the "video" extra, to the detail screen.
     */
    String ejercicioVideo;

    //Setting
    private SharedPreferences sharedPref;

    //ProgressBar
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. onTick also uses it to scale the progress value.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    //TTS
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown. The running timer sees it on its next
     * tick, up to 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (Left, Right, or Finish in the close dialog), so the timer
     * stops and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so the put and the commit must be chained on the same
     * returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * getBoolean defaults to false, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subItemId) {
        return getPreferenceObject().getBoolean(subItemId, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subItemId, boolean value) {
        getPreferenceEditObject().putBoolean(subItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and rerun
        // onCreate's timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z61);
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. If opening or reading fails, the
        // exception is swallowed and the screen runs without the animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView image0 = (ImageView) findViewById(R.id.ejer9);
        image0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red color.
        image0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);

        // Final copies so that the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout texto = (LinearLayout) findViewById(R.id.info);
        // isPaused is already true when onStop runs for the detail screen, so coming back does not
        // resume on its own. The user must tap Continue.
        texto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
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

        TextView textTextPause = (TextView) findViewById(R.id.textPausa);
        String txtView2Str = getResources().getString(R.string.preparate);
        textTextPause.setText(txtView2Str);

        // Default preferences hold the user settings. "pito" gates the whistle and "voz" gates
        // speech, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed as an int and widened to long.
        long timeInMilliSeconds = duration * 1000;

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the countdown before the info dialog is created. The timer resumes only
                // through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip dialog = new DialogInfoClases13NoEquip(P9.this);
            }
        });

        // Timer
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

            // Runs every 100 ms. With 25340 ms left, the label shows 25 (integer division) and
            // progress is 25340 / (40 * 10) = 63, so progress falls from 100 toward 0.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how Pause, Left, Right and the dialogs
                    // stop this timer. timeRemaining keeps the previous tick's value.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            // Plays the enabled cues, then starts M9 with no transition. finishAffinity removes
            // this activity and those below it with the same affinity, so Back does not return
            // here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(P9.this, M9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        /////Cerrar Rutina
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the close confirmation and pauses. Choosing to stay only dismisses the
                // dialog, so the countdown stays stopped until Continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Share
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing plain text to the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Continuar
        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        // Clears both flags, cancels the old timer and starts a new one.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 12450 ms, the new timer counts 12450 down to 0.
                long timeInMilliSeconds = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when Continue is tapped
                // while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration is still 40, so progress is scaled against the full 40 seconds: 12000
                // ms left gives 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this onFinish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText = ejercicioName;
                            ttsManager.initQueue(speakText);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(P9.this, M9.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ////Pausa
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops itself on its next tick, and timeRemaining
                // keeps the last value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
            }
        });
        //Left
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set, so the pending tick cancels the timer and the onStop that
                // follows does not arrange a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicio0Name;
                    ttsManager.initQueue(speakText);
                }
                Intent nextActivity = new Intent(P9.this, M8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });
        //Right
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }
                Intent nextActivity = new Intent(P9.this, M9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Same target as the end of the countdown, but finish() leaves the activities
                // below on the stack.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate. resumeOnStart is false then, so the first start only
        // begins the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a Continue tap, so resuming after a stop takes the same path, including
            // the spoken resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. One that the user had already paused or
        // left stays stopped after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so no tick runs while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves the screen directly. It shows the close dialog
        // and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so callers only need to
     * create it. Its buttons change the outer activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing Back dismisses it like the stay
            // buttons and leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonFinish = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left, so a pending tick cancels the timer and onStop
                    // skips the auto-resume. Then it opens Cl13Act.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl13Act.class);
                    startActivity(intent);
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // BANNERS
    private AdView mBottomBanner;

    /**
     * Called only from onCreate, and only when no subscription flag is set.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID
        // to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results change nothing on screen.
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
        // The banner's resume, pause and destroy follow the activity lifecycle. The null checks
        // cover a layout without the banner view.
        super.onResume();
        // Resume Banners
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Banners
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy Banners
        super.onDestroy();
        if (mBottomBanner != null) {
            // Also runs for subscribers whose banner was only hidden, since onCreate still finds
            // the view.
            mBottomBanner.destroy();
        }
    }

}
