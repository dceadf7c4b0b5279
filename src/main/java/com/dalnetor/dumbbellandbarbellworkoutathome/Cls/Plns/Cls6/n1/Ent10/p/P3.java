/*
 * Runs one timed exercise step in a workout sequence: a ten-second countdown that shows an
 * animated exercise image, whistles and speaks on completion, and then moves on to the next step.
 * Pause, info, share, close and back all set the shared isPaused flag, and the running timer
 * cancels itself on its next tick once it sees that flag. The continue button starts a fresh timer
 * from timeRemaining, the last value the ticking timer recorded. The left and right arrows, the
 * exit dialog and the end of the countdown each open another activity. Subscription flags kept in
 * a private preference file decide whether a bottom ad banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor that scales the remaining milliseconds
     * to a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by any control that stops the countdown. The timer callbacks read it and cancel
     * themselves, so the timer stops within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving to another step or exiting. Like isPaused, it makes onTick cancel, and it
     * also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Reads the subscription store in mode 0 (private). This is a separate file from the default
     * preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        return getPreferenceObject().getBoolean(ITEM_KEY, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is inflated, which keeps later rotations from
        // recreating the activity and restarting the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens.
                // Nothing here resumes it; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(P3.this);
            }
        });

        ejercicio0Name=getResources().getString(R.string.z15);
        ejercicioName=getResources().getString(R.string.z78);
        ejercicioDesc=getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF from the app assets into memory. If the asset cannot be read,
            // the view is left empty and the rest of setup continues.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView Ejer3 = (ImageView) findViewById(R.id.ejer3);
        Ejer3.setImageResource(R.drawable.ic_ejercicios);
        Ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_06);

        // Final copies, because the anonymous listener below captures them for the detail screen
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video
                // id. The countdown stays paused when the user comes back.
                Intent n = new Intent(P3.this,DetailActCls.class);
                n.putExtra("titulo",titulo);
                n.putExtra("desc",desc);
                n.putExtra("gif",gif);
                n.putExtra("video",video);
                startActivity(n);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so its fill empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //Text to Speech
        ttsManager = new TTSManager();
        // TTS is initialised before the countdown starts, because onFinish and the buttons queue
        // speech through this instance.
        ttsManager.init(this);

        //Countdown
        long millisInFuture = duration * 1000L;
        // A tick every 100 ms over 10 000 ms. Each tick while running updates the text, the bar
        // and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated. For example, 7 500 ms shows "7" and 900 ms shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // The divisor is duration*10 = 100, so 7 500 ms gives progress 75. The value
                    // runs from about 100 down toward 0 over the ten seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here means a pause takes effect at the next tick. timeRemaining
                    // keeps the value from the tick before.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On completion, the whistle and the spoken exercise name run before navigation,
                // so they carry over into the next screen.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and every activity below it in the same task, so back
                // from the next step cannot return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing happens right after the exit dialog is shown. Closing the dialog without
                // exiting leaves the countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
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
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resume path, used by the user and also by onStart after the app returns from the
        // background.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time, not from the full duration. The
                // bar and text use the same formula as the first timer, so they continue from
                // where they stopped.
                long millisInFuture = timeRemaining;
                // Any older timer is cancelled before a new one starts, so a second press while
                // running cannot leave two timers updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the original one's tick and finish logic, so a change to
                // either one must also be made to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String frase = ejercicioName;
                            ttsManager.initQueue(frase);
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

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the old timer cancels itself. isCanceled also stops
                // onStop from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }
                // Goes back to M2. Unlike onFinish, only this activity is finished.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M3 by the same path as the left arrow, and speaks the current
                // exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button, so resuming also speaks the continue phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is stopped and marked for an automatic resume. A
        // countdown that was already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for a tick, because no callbacks should update
            // the views while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: super is not called, so back opens the exit dialog and
        // pauses instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog within its constructor. Callers only create an instance, and it
     * needs no reference kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it, which has the same effect as the close and
            // continue buttons.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled before finishing makes onStop skip the auto-resume. The
                    // workout overview screen is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });

            // Only dismisses the dialog. The countdown stays paused until the main continue button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    ////// AdMob //////
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built and loaded into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The null check guards the banner calls. When a subscription hides the banner, it is
        // still a non-null view and still receives pause, resume and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    ////// AdMob //////

}
