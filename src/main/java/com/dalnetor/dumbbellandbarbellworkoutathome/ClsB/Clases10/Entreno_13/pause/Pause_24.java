/*
 * Runs a 10-second rest countdown before the next superset exercise, showing that exercise's title
 * and looping GIF, then opens its workout screen. One countdown timer is live at a time. Most
 * handlers stop it only by setting the shared isPaused and isCanceled flags, which the timer reads
 * on each tick, and resuming builds a fresh timer from timeRemaining. onStop and onStart share
 * resumeOnStart, so a countdown cut off by leaving the screen resumes on return, while one the
 * user paused stays paused. A bottom banner ad loads unless a subscription flag is stored in
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the starting milliseconds and also the divisor for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown. The live timer cancels itself on its next
     * tick while this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next or exit). Like isPaused, it stops
     * the timer, and onStop skips its auto-resume bookkeeping.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value.
     * It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;


    // Preferences stuff

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productItemId) {
        SharedPreferences pref = getPreferenceObject();
        // A product id with no stored entry counts as not subscribed.
        return pref.getBoolean(productItemId, false);
    }

    public void saveSubscribeItemValueToPref(String productItemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productItemId, value);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo = "lnQN-X_h2qE";

        TextView tv=(TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Initialize GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the GIF from assets
        InputStream inputStream;
        try {
            // Loads the whole GIF into memory and hands the bytes to the view. If the asset cannot
            // be read, the view stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView close = findViewById(R.id.ejer24);
        close.setImageResource(R.drawable.ic_ejercicios);
        close.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is then true, onStop
        // does not mark it for auto-resume, so on return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Set up ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides visibility here: when it is true the banner is hidden, and
        // when it is false the ad is loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The countdown lasts 10 seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        // Initialize the progressBar and textView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it visually drains
        // as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        // Set up and start the countdown timer
        long millisInFuture = duration * 1000;

        ImageView info1 = findViewById(R.id.buttonInfoClases);
        // Like the detail link, this pauses the countdown before the superset info dialog is
        // built. The countdown stays paused until continue is pressed.
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_24.this);
            }
        });

        countDownTimer = (new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel only set the flags, so the timer checks them every 100 ms and
                // cancels itself on the next tick after a pause or a cancel.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so for example 7500 ms shows as 7.
                    textView.setText("" +  millisUntilFinished / 1000);
                    // The divisor is duration * 10 = 100, so 7500 ms left gives 75, which falls
                    // from 100 toward 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress to be shown on the gauge
                    progressBar.setProgress(progress); // Update the progress bar
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task,
                // leaving the new workout screen on its own.
                finishAffinity();
            }
        }).start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Set an OnClickListener for the buttonClose
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the dialog when the button is clicked
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);

        // Sharing pauses the countdown in the same way, with no automatic resume when the user
        // comes back.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND opens a chooser of apps for sharing.
                // EXTRA_TEXT: the actual text(link) to send to others

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        // Resumes a paused countdown. onStart also triggers this handler through performClick
        // after an interrupted countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioNext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This is the value from the last live tick. For example, pausing at 6.3 s resumes
                // from about 6300 ms.
                long millisInFuture = timeRemaining; // Resume with the time left

                // This timer replaces the earlier one, cancelled first. It starts from the saved
                // remaining time, not from the full duration.
                if (countDownTimer != null) {
                    // Cancelling first keeps the old timer from ticking or finishing alongside the
                    // new one. Without it, two timers could each launch the next screen.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" +  millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress to be shown on the gauge
                            progressBar.setProgress(progress); // Update the progress bar
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNext = ejercicioName;
                            ttsManager.initQueue(ejercicioNext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);

        // Pause only flags the timer and stops the GIF. The timer stops itself on its next tick,
        // and timeRemaining keeps the point to resume from.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNext);
                }
            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer cannot fire onFinish and start a
                // second screen. onStop then skips its resume bookkeeping.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNext);
                }
                // Goes back to the previous exercise's screen. Plain finish is used here, unlike
                // the timer's finishAffinity.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Skipping ahead speaks and opens the same next exercise that the timer's finish
                // would.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(ejercicioNext);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Exit confirmation dialog. Building an instance is enough to show it. The caller pauses the
     * countdown, and dismissing the dialog does not resume it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // Code to initialize and show the dialog

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflate the layout for the dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Find the buttons in the dialog layout
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Set onClickListener for buttonCerrar to dismiss the dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Set onClickListener for buttonSalir to handle exit action
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first marks the countdown as ended, so onStop will not arm
                    // resumeOnStart while the workout list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent( getApplicationContext(), Clase10ActivityEntreno13.class));
                }
            });

            // Set onClickListener for buttonContinuar to handle continue action
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        }
    }

    /**
     * The GIF restarts on each return to the foreground. The countdown resumes only when onStop
     * had interrupted a running one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Start GIF animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's handler resumes from timeRemaining and also speaks the
            // resume phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running. Screens that already paused or
        // cancelled it have set a flag, so they never arm auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here instead of waiting for the next tick to see the
            // flag.
            countDownTimer.cancel();
        }

        // Stop GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses the countdown, so
        // leaving requires the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests from the device registered here are marked as test requests.
        AdRequest adRequest = builder.addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so the ad's load and close events have no effect on
        // the screen.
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

        if (mBottomBanner != null) {
            // Passes the activity lifecycle on to the banner so it can resume its work. The null
            // check matches the other lifecycle forwards.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner's work while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }
    // Called when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
