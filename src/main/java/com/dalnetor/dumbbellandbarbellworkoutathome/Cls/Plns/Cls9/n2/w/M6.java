/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF read
 * from assets, and a 30-second countdown drawn as text and as a flipped progress bar. The isPaused
 * and isCanceled flags are shared by every button, lifecycle callback and timer tick; a tick that
 * sees either flag cancels its own timer, and timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from it. When the countdown runs out, or the right arrow
 * is pressed, the screen is replaced by P7, and the left arrow replaces it with P6. Spoken cues
 * and a whistle are controlled by default preferences, and a bottom ad banner is loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 30 in onCreate; it is also the base of the divisor that
     * turns milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a running timer is not cancelled directly but
     * notices this on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for another activity or closed, so neither a tick nor onStop
     * treats the countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue button builds its replacement timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it once
     * and then clears the flag.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;


    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a device rotation from recreating the activity, which would
        // restart the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the countdown; constructing DialogInfoClases9Nivel2 is
                // the only thing done with it here.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases9Nivel2 dialogInfoClases9Nivel2 = new DialogInfoClases9Nivel2(M6.this);

            }
        });

        // The values for this screen: title, description, GIF asset name, video id, and the next
        // exercise's title, which is spoken before moving on.
        String titulo = getResources().getString(R.string.z38);
        String desc = getResources().getString(R.string.Desc_z38);
        String gif  = "z38.gif";//gif
        String video = "8XToAM3I8YE";//youtube
        String next  = getResources().getString(R.string.z78);

        ejercicioName = titulo;
        ejercicioDesc = desc;
        ejercicioGif = gif;
        ejercicioVideo = video;
        ejercicioNext = next;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is = null;
        // GifImageView takes a byte array, so the whole asset is read into memory; if opening or
        // reading fails, the exception is dropped and the GIF stays blank.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView imageViewDetail = findViewById(R.id.ejer6);
        imageViewDetail.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening DetailActCls with the same four values as extras; because
                // isPaused is already true when onStop runs, the countdown stays paused on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives the first timer 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check subscribe or not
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

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags and replaces any old timer with one of timeRemaining
                // milliseconds; cancelling the old timer first keeps two timers from writing to
                // the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start countdown again from where it paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate, including the progress
                        // arithmetic shown there.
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
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues count as on when "voz" has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    // Audio is enabled in preferences
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag; the timer cancels itself on its next tick,
                // at most 100 ms later, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Audio is enabled in preferences
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer that is still running cancels
                // itself at its next tick; the spoken cue names this exercise.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Audio is enabled in preferences
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                // Start Pause Activity
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable animation
                finish(); // Finish this activity

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the left arrow but moves on to P7 and announces the next exercise,
                // the same target the countdown reaches on its own.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Audio is enabled in preferences
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                // Start Pause Activity
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable animation
                finish(); // Finish this activity

            }
        });


        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog; if the dialog is dismissed, the countdown stays paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise and offers a plain-text link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Flip progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value empties the bar from the end
        // opposite its normal fill direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners that use it, which works because no click is handled before
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start countdown
        long totalDuration = duration * 1000;
        // Ticks every 100 ms across the 30000 ms.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 gives 50
                    // and 299 gives 0; the text truncates to whole seconds, so 14999 ms shows 14.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF starts; after an interrupted stop, the continue button's click rebuilds the timer
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was running is paused and remembered for onStart; one that was already
        // paused or cancelled is left alone, so returning to the screen does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving the screen, and the countdown pauses
        // behind it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all a caller
     * does; no reference to the dialog is kept outside it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back only dismisses it, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled so that no later tick updates views or reaches
                    // onCountdownFinish while the activities close.
                    isCanceled =true;
                    // Close all open activities and go back to C9ActN2
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C9ActN2.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog; the screen's continue
                    // button must be pressed to restart the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Reached when a timer runs out without being flagged. It zeroes the bar, plays the whistle if
     * "pito" is on (default on), speaks the next exercise if voice is on, and replaces this screen
     * with P7.
     */
    private void onCountdownFinish() {
        // Reset progress

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Audio is enabled in preferences
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Disable animation
        finish(); // Finish this activity
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty, so they add no behaviour.
     */
    private void setUpBottomBanner() {
        //AdListener for bottom banner
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        };
        //Create Ad request
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //load adRequest
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(adListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate whether or not an ad was requested, so these
        // forwards reach it in both cases.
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
