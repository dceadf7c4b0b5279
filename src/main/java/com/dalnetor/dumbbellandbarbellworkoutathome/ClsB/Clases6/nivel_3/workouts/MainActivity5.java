/*
 * Runs one timed step of a giant-set workout: it shows the exercise title and looping animation,
 * counts down 35 seconds on a text label and a reversed progress bar, and speaks cues through
 * text-to-speech when the "voz" preference is on. Each countdown tick stores the remaining time in
 * timeRemaining. The pause, info, share and close actions stop the countdown by raising isPaused
 * or isCanceled, which the next tick acts on, and the continue button builds a new timer from
 * timeRemaining. When the countdown ends, or an arrow button is pressed, the screen opens a pause
 * screen and finishes itself. Subscription flags kept in a private preferences file decide whether
 * the banner loads and whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Read by every tick; once true, the next tick cancels its own timer, so a pause takes effect
     * one tick later rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so a timer still ticking stops at its next tick instead of
     * running on after the hand-off.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each tick and read by the continue button to restart from the
     * same point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it; it stays
     * false when the user had already paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    // PREF NAMES
    public static final String PREF_FILE = "MyPrfDB";

    // Read & save subscription values in Preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a purchase never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so this file belongs to the app alone; it is a separate file
        // from the default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif ="man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";
        ejercicioNext = getResources().getString(R.string.man_m9_12);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the view gets it; if opening or reading
            // fails, the exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Open the exercise details
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            // Pauses the countdown before opening the details, so the time does not run out while
            // the user reads; the user must press continue on return.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; both the start value (duration*1000 ms) and the
        // progress divisor depend on it.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // perform click event on imageview
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the unused reference is enough
                // to display it.
                DialogInfoGiantSet cuadroDialogo = new DialogInfoGiantSet((Context)MainActivity5.this);
            }
        });

        // Initialize the Bottom Banner AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Hide the banner for subscribers, otherwise load the Advertisement
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the Ad Container
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly flag decides anything here: the nested checks just repeat the hide,
            // and any user without that flag gets the banner.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide the Ad Container
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide the Ad Container
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the stored time rather than the full duration, so a pause at 20 s
                // left restarts at 20 s.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling any earlier timer first stops two timers from both ticking and
                    // both calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Clearing the flags before this timer starts matters, because a flag
                        // still set would cancel it on its first tick.
                        if (isPaused || isCanceled) {  // Check if isPaused or isCanceled is true
                            cancel();  // Cancel the timer
                            return;  // Exit method
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration*10 is 1% of the full length in milliseconds, so the bar counts
                        // from 100 down to 0; for example, 17500 ms left gives 17500 / 350 = 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;  // Update the remaining time
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();  // Call the finish handler
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager exists by the time any click runs, because onCreate creates it
                    // before it returns.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag stops the timer; the tick that follows sees isPaused and cancels,
                // keeping timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are raised so that the old timer cancels itself on its next tick.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Backward step: it announces the current exercise name and opens the earlier
                    // pause screen.
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation resources swap screens without a transition, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Forward step: it announces the next exercise, the same as a natural finish
                    // in onCountdownFinish.
                    ttsManager.initQueue(text + next);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the exit question is open; dismissing the dialog
                // does not resume it, so continue must be pressed.
                MainActivity5.DialogCerrarRutina cuadroDialogo = new MainActivity5.DialogCerrarRutina((Context)MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Perform click event on share image view
        ImageView shareImageView = (ImageView) findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A chooser lets the user pick the app that receives the plain-text link.
                Intent sendIntent = new Intent(Intent.ACTION_SEND); //Object of an intent
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //Body text which you want to share
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Rotate the ProgressBar by 180 degrees
        progressBar = findViewById(R.id.progressBar);
        // Rotation makes the bar drain from the other side as progress falls.
        progressBar.setRotation(180);

        // These views must be set before the timer below starts, because its first tick writes to
        // them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s gives 35000 ms; the label shows whole seconds by integer division, so 34999 ms
        // reads as 34.
        long millisUntilFinished = (duration*1000);
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {  // Check if isPaused or isCanceled is true
                    cancel();  // Cancel the timer
                    return;  // Exit method
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;  // Update the remaining time
            }

            @Override
            public void onFinish() {
                onCountdownFinish();  // Call the finish handler
            }
        }.start();

        // [START] Initialize the 'Interstitial Advertisement' object
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from resources, and the listener below reloads an ad after each one
        // closes, so the next exit has a loaded ad to show.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Add a listener to the InterstitialAd
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new interstitial
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // [END] Initialize the 'Interstitial Advertisement' object

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the resumed countdown starts from timeRemaining with
            // the same flag resets and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a paused or cancelled one stays as the
        // user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, rather than waiting for a tick, stops the timer at once while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks through the same exit dialog and pauses the
        // countdown.
        MainActivity5.DialogCerrarRutina cuadroDialogo = new MainActivity5.DialogCerrarRutina((Context)MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }
        // A natural finish takes the same path as the forward arrow, opening the next pause screen
        // and closing this one.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Has no state of its own; building it shows the exit dialog, and its buttons act on the
     * enclosing activity.
     */
    private class DialogCerrarRutina {
        //Constructor
        private DialogCerrarRutina(Context context) {
            //Creamos Cuadro de Dialogo
            final Dialog dialog = new Dialog(context);
            // Must come before setContentView, since window features cannot be requested after the
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonSi = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button yesbtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button nobtn = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonSi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The close icon and the continue button both only dismiss, leaving the
                    // countdown paused.
                    dialog.dismiss();
                }
            });
            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_3.class);
                    // The workout list opens before the interstitial, so the ad shows over it once
                    // this screen finishes.
                    startActivity(intent);
                    // Display the Advertisement - based upon subscription status
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // doesn't show advertisement
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Subscribers with the monthly flag see no ad; these nested reads
                            // change nothing.
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show the Interstitial Advertisement
                        mInterstitialAd.show();
                    }
                    // Cancelling makes any tick still pending stop the timer instead of reaching
                    // onCountdownFinish after this screen has gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Create the Banner AdRequest and load the Advertisement
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request names a test device, so ad loads made from it are treated as test traffic.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's pause, resume and destroy calls follow the activity's lifecycle; the
            // null checks guard the case where the view was never found.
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
        // Create the Interstitial AdRequest and load the Advertisement
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads an ad in the background; show calls only display something once a load has
        // finished.
        mInterstitialAd.loadAd(adRequest);
    }
}
