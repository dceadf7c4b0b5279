/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise GIF from assets,
 * counts down 35 seconds with a reversed progress bar and a seconds label, then moves on to P7.
 * Setting isPaused or isCanceled stops the countdown, because the next tick sees the flag and
 * cancels itself. timeRemaining keeps the last tick's value so the continue button can start a
 * fresh timer from that point. onStop pauses a running countdown and sets resumeOnStart, so
 * onStart can restart it by clicking the continue button in code. Voice prompts and the end
 * whistle follow the "voz" and "pito" default preferences, and the bottom banner is hidden when
 * the monthly subscription flag in the MyPrfDB store is set.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Plays the exercise animation; it is stopped whenever the countdown is paused or a dialog or
     * other screen takes over, and restarted in onStart and on continue.
     */
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; the millisecond total and the progress scale are both derived
     * from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Read by every tick of either timer; once true, the running timer cancels itself on its next
     * tick instead of updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so onStop does not mark the countdown for resuming and pending
     * ticks stop.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button builds a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Exercise strings filled in onCreate; ejercicioNext is the name spoken when moving on to P7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in this named private store (mode 0), separate from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id that has never been saved, so a new install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    /**
     * commit writes synchronously, so the flag can be read back right after this call.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    // Define a constant for the device ID of the test device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon halts the animation and sets isPaused before building the workout info
        // dialog, so the countdown stops on its next tick.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop GIF animation while dialog is shown
                isPaused = true; // Pause the countdown while dialog is shown
                DialogInfoClases5Nivel1Entreno11 dialog = new DialogInfoClases5Nivel1Entreno11(M6.this);
            }
        });

        // Exercise-specific content: the title and description come from resources, the GIF is an
        // asset file name, and the video id is passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if it can't be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        int duracion = 35;
        // Final copies let the click listener below pass these values as extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView materials2 = findViewById(R.id.ejer6);
        materials2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        // Opens the detail screen with the titulo, desc, gif and video extras, pausing first so
        // the countdown does not run while this screen is hidden.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Round-trips the int through a String, so duration ends up equal to duracion (35).
        duration = Integer.parseInt(String.valueOf(duracion));

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks run only in that case and also leave it hidden. With no monthly flag, an ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags before the new timer starts, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining = M6.this.timeRemaining;

                // Start the countdown
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 is the number of milliseconds per 1% of the full time:
                        // with 35 s, 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway,
                        // so the value falls from 100 toward 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // The outer field is written explicitly because the local timeRemaining
                        // above shadows it.
                        M6.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // about 100 ms, and keeps the timeRemaining of the tick before.
                isPaused = true;
            }
        });

        ImageView leftArrowImage = findViewById(R.id.left);
        leftArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer cancels on its next tick and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtPausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioName;
                    ttsManager.initQueue(txtPausa + ejName);
                }

                // The left arrow goes back to P6 without a transition animation and finishes this
                // screen, so it leaves the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightArrowImage = findViewById(R.id.right);
        rightArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips ahead to P7 the same way the countdown does at its end,
                // and announces the next exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtPausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioNext;
                    ttsManager.initQueue(txtPausa + ejName);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina also shows it; the countdown is paused right after,
                // and it stays paused when the dialog is dismissed until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);

                gifImageView.stopAnimation(); // Stop GIF animation while dialog is shown
                isPaused = true; // Pause the countdown while dialog is shown
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and sends the store listing link as plain text
                // through the system chooser.
                gifImageView.stopAnimation(); // Stop GIF animation while dialog is shown
                isPaused = true; // Pause the countdown while dialog is shown

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's falling value appears to drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        // TTS is set up before the first timer starts, and before any button can be used, since
        // the click handlers and onCountdownFinish call ttsManager.
        ttsManager.init(this);

        // 35 s becomes 35000 ms; ticks are requested every 100 ms so the seconds label and bar
        // update smoothly.
        long millisInFuture = ((long) duration * 1000); // Convert duration to milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, so the GIF plays again
        // whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so a resumed countdown follows exactly the same path as
            // a manual resume, including the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen was hidden is resumed later; a
        // countdown the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses the countdown
        // instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); // Stop GIF animation while dialog is shown
        isPaused = true; // Pause the countdown while dialog is shown
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by a touch outside, by the close icon or by the continue
            // button only closes it; the countdown stays paused until continue is pressed on the
            // screen.
            dialog.setCancelable(true); // Allow to close by touching outside
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving marks the countdown cancelled, clears this task's activities with
                    // finishAffinity and opens the C5N1E11 workout screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));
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

    /**
     * Called from either timer's onFinish: it empties the bar, plays the whistle and voice prompt
     * if the preferences allow (both default to on), then replaces this screen with P7.
     */
    private void onCountdownFinish() {
        // Handle the end of the countdown
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txtPausa = getResources().getString(R.string.pausa);
            String ejName = ejercicioNext;
            ttsManager.initQueue(txtPausa + ejName);
        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request names DEVICE_ID as a test device; the listener's callbacks are empty, so ad
     * events do not change the screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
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
        // mBottomBanner is assigned in onCreate, so these checks only matter if the layout lacks
        // the view; the banner's pause, resume and destroy follow the activity's lifecycle.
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
