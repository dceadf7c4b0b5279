/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF from the app assets, counts down 45 seconds on a progress bar and a text label, and then
 * opens the next step screen. The countdown state is shared through the isPaused and isCanceled
 * flags, the timeRemaining field and the current timer. Pause and navigation actions set the
 * flags, and the running timer checks them on its next tick; the continue button builds a new
 * timer from the saved remaining time. Lifecycle callbacks pause a running countdown when the
 * screen stops and resume it on the next start, while preferences turn spoken cues, the end
 * whistle and the bottom banner ad on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0) that holds subscription flags keyed by item id.
     * It is separate from the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is set once in onCreate and is used both to build the first
     * timer and to scale the progress value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Each timer's onTick reads these flags. Setting either one stops the running timer on its
     * next tick, up to about 100 ms later, rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the countdown was not paused. The
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise: the animation stops and the timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno7(M4.this);
            }
        });

        // ejercicioNext is the name spoken when this step hands over to the following one, whether
        // by the right button or when the countdown ends.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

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

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array from the assets before the view starts
            // animating it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            gifImageView.setBytes(IOUtils.toByteArray(inputStream));
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the view simply stays empty
        }

        // Final copies that the info click listener can capture and pass as extras to the detail
        // screen.
        final String titu= ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        ImageView ejer=findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen gets the title, description, GIF asset name and video id under
                // these four extra keys.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed here and parsed from a string, so duration becomes 45.
        String defaultTime = "45";
        int secondsRemaining = Integer.parseInt(defaultTime);
        duration = secondsRemaining;
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true. When that flag is
        // false, an ad is requested whatever the other two flags hold.
        boolean purchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean purchased1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean purchased2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (purchased) {
            mBottomBanner.setVisibility(View.GONE);
            if (purchased1) {
                mBottomBanner.setVisibility(View.GONE);
                if (purchased2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags before the new timer starts; otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the saved remaining time. The earlier timer is
                // cancelled first.
                long time = timeRemaining;

                // Cancelling the old timer stops two timers from ticking at once and both reaching
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer cancels itself on the first tick after a pause or cancel.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Example with duration 45: a tick at 22500 ms left shows 22 and sets
                            // progress to 22500 / (45 * 10) = 50. At the full 45000 ms the value
                            // is 100.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to true, so the spoken cue plays unless voice has
                // been turned off.
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here. The timer stops itself on its next tick, and
                // timeRemaining keeps the value from the last tick before that.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so this screen's timer cancels itself instead
                // of reaching onFinish and opening a step screen a second time.
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                // Goes back to the previous step, P4, with no transition animation. finish removes
                // this screen from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Skipping forward opens P5, the same screen that onCountdownFinish opens.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown with the exercise paused. Its continue and close
                // buttons only dismiss it, so the countdown restarts only when the continue icon
                // is tapped.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser, and the exercise
                // stays paused meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // The speech helper is created before the first timer starts. The listeners and
        // onCountdownFinish use it for every spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds * 1000 = 45000 ms in total, with a tick every 100 ms, so about 450 ticks.
        long completeTime = (duration * 1000);
        // The first timer uses the same tick logic as the one the continue button builds,
        // including cancelling itself on the first tick after a pause or cancel.
        countDownTimer = new CountDownTimer(completeTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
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
        // Restarts the animation on every start, including the first one, when onCreate has
        // already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue from code builds a new timer from timeRemaining and clears both
            // flags, which resumes the countdown where it stopped.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming. One the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because no further tick is wanted while the screen
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit confirmation and pauses the exercise,
        // as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. The constructor builds and shows the dialog,
     * and the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // the same way its close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the step as cancelled so the timer stops on its next tick, closes
                    // every activity in this task, and opens C5N3E7 as a fresh screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E7.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer reaches zero. It empties the bar, whistles if the
     * pito preference is on (default true), speaks the next exercise name if voice is on, and then
     * replaces this screen with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voice = sharedPref.getBoolean("voz", true);
        if (voice) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id, then loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle methods forward pause, resume and destroy to the banner view so it
        // follows this screen's lifecycle. The null checks skip this when the view was not found.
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
