/*
 * Runs one timed rest step of a workout sequence: a 30-second countdown screen that shows an
 * animated GIF and the name of the next exercise, with a progress bar and spoken cues. A
 * CountDownTimer updates the text and the bar. The pause, info, share and close handlers only set
 * isPaused; the next tick then cancels the timer, and timeRemaining keeps the last value so the
 * continue handler can build a new timer from it. When the countdown ends, or the right arrow is
 * pressed, M15 starts; the left arrow goes to M6. Boolean subscription flags in a private
 * preference file decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The listeners and both timers read and write this activity's fields directly, so isPaused,
 * isCanceled and timeRemaining hold the countdown state they all share.
 */
public class P15 extends AppCompatActivity {

    /**
     * These image slots are looked up in onCreate and hidden at once; nothing else in this class
     * touches them afterwards.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * This name is spoken when the user steps back with the left arrow.
     */
    String ejercicio0Name;
    /**
     * These hold the shown exercise's name, description, asset file name and video identifier, and
     * all four are passed to DetailActCls. The name is also the screen title and is spoken when
     * the countdown ends or the right arrow is used.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * This flag is true while the countdown must not advance; the next timer tick that sees it
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * This flag is set when the user leaves by an arrow or the exit button, so any pending tick
     * stops its timer and onStop doesn't schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * This holds the milliseconds left at the last tick that ran unpaused. The continue button
     * starts its new timer from this value, which is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when it interrupts a running countdown; onStart clears it and resumes
     * the countdown once.
     */
    private boolean resumeOnStart = false;
    /**
     * This is the countdown length in seconds, used both to build the first timer and to scale
     * every progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * These are the default preferences read for the "pito" and "voz" keys, which gate the whistle
     * and the spoken cues; a missing key counts as on.
     */
    private SharedPreferences sharedPref;

    /**
     * This names a separate preference file that stores subscription flags as booleans keyed by
     * subscription ID.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * This value is registered as a test device when the banner ad request is built.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    /**
     * Its pause, resume and destroy calls follow the activity lifecycle further down.
     */
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * This opens the same file as getPreferenceObject and returns a new editor on each call;
     * nothing is written until that editor commits or applies.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any ID that was never stored reads as false, so an unknown subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String skuID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuID, false);
    }

    public void saveSubscribeItemValueToPref(String skuID, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(skuID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a device rotation from recreating the activity and starting
        // the countdown over.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_49);
        ejercicioName = getResources().getString(R.string.est_59);
        ejercicioDesc = getResources().getString(R.string.Desc_est_59);
        ejercicioGif = "est_59.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // The shared layout has slots up to ejer15; this screen hides ejer8 to ejer15 and reuses
        // ejer7 below for the exercises icon.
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

        TextView mTitle = findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes a byte array; if the
        // asset can't be read, the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView mEjercicios = findViewById(R.id.ejer7);
        mEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        mEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.est_clases_05);

        // These final copies let the anonymous listener capture the field values as they are at
        // this moment.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc ;
        final String gifName = ejercicioGif ;
        final String videoName = ejercicioVideo ;
        LinearLayout mInfo = findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isPaused is already true when onStop runs, so coming back from the detail screen
                // doesn't resume the countdown; onStart restarts only the GIF, and the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true ;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If the monthly subscription flag is false, a banner ad is requested; if it is true, the
        // banner is hidden.
        boolean purchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (purchased) {
            mBottomBanner.setVisibility(View.GONE);
            boolean purchase = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchase) {
                mBottomBanner.setVisibility(View.GONE);
                boolean purchaseyear = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchaseyear) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // For example, "30" gives duration 30 and therefore a first timer of 30 000 ms below.
        String time = "30" ;
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so it fills from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS is initialised here so the timers and buttons can queue speech later.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long: 30 * 1000 = 30 000 ms, with a 100 ms tick interval.
        final long duration2 = duration * 1000;
        countDownTimer = new CountDownTimer( duration2 , 100 ) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The tick shows whole seconds left and a progress value that runs from 100 down
                // to 0. For example, 15 000 ms left with duration 30 gives 15000 / 300 = 50, and
                // 29 999 ms left shows "29".
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is recorded only while running, so after a pause it still holds the
                    // time from the last unpaused tick.
                    timeRemaining = millisUntilFinished;

                } else {

                    // Pausing is lazy: the click handlers only set flags, and the timer cancels
                    // itself here on its next tick.
                    cancel();
                    return;

                }
            }
            // When the countdown ends, the whistle plays unless "pito" is stored as false, and the
            // exercise name is spoken unless "voz" is false; then M15 starts.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                Intent myIntent3 = new Intent(P15.this, M15.class);
                startActivity(myIntent3);
                // With no transition animation, the switch to M15 is instant. finishAffinity then
                // closes this activity together with the activities below it in the task that
                // share its affinity.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView mbuttonCerrar = findViewById(R.id.buttonClose);
        mbuttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the exit dialog and pauses. Both dismiss paths leave the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });

        ImageView mbuttonShare = findViewById(R.id.buttonShare);
        mbuttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown pauses before the share chooser opens; the share text is the app's
                // store page address.
                gifImageView.stopAnimation();
                isPaused = true ;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link );
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old timer has cancelled itself, so a new one is built from timeRemaining.
                // Cancelling first keeps two timers from ticking if continue is pressed while one
                // still runs.
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic matches the first timer, but progress is still scaled
                // by the full duration. For example, resuming with 12 000 ms left starts the bar
                // at 12000 / 300 = 40, not at 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                            return;

                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String textToSpeak = ejercicioName;

                            ttsManager.initQueue(textToSpeak);

                        }

                        progressBar.setProgress(0);

                        Intent myIntent3 = new Intent(P15.this, M15.class);
                        startActivity(myIntent3);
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

                // The pause button stops the GIF and the countdown and speaks the pause cue if
                // voice is on; timeRemaining keeps its last unpaused value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);

                }
            }
        });

        ImageView mleft = findViewById(R.id.left);
        mleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = ejercicio0Name;

                    ttsManager.initQueue(textToSpeak);

                }

                // Only this activity is finished here, unlike the finishAffinity call when the
                // countdown ends.
                Intent myIntent3 = new Intent(P15.this, M6.class);
                startActivity(myIntent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mright = findViewById(R.id.right);
        mright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right arrow skips the rest of the countdown: it leads to the same M15 screen
                // as the finish callback, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeak = ejercicioName;

                    ttsManager.initQueue(textToSpeak);

                }

                Intent myIntent3 = new Intent(P15.this, M15.class);
                startActivity(myIntent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible. If onStop interrupted a running
        // countdown, the simulated click on continue rebuilds the timer from timeRemaining and,
        // with voice on, also speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, and its timer is cancelled at once
        // rather than on the next tick; a countdown that was paused or left by arrow stays as it
        // was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back alone never leaves the screen; it opens the exit dialog and
        // pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    /**
     * Load the bottom AdMob Banner through AdView
     */
    private void setUpBottomBanner() {
        // The ad request registers DEVICE_ID as a test device and is loaded into the banner; both
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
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
        if (mBottomBanner != null) {
            // The ad view is paused and resumed along with the activity.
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
            // The ad view is released when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog, so callers just create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it like the close
            // and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops any pending tick; the screen then closes and C5Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5Act.class));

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

}
