/*
 * Runs the rest countdown that comes before one exercise of a workout sequence. It shows the
 * exercise title and a looping GIF, counts sixty seconds down on a text view and a progress bar,
 * and then opens MainActivity4, with a whistle and the spoken exercise name when those settings
 * are on. Pause, info, share, close and back all stop the countdown by raising isPaused, and each
 * timer tick checks that flag before cancelling itself. The continue button builds a fresh timer
 * from timeRemaining, the value saved by the last tick. Subscription flags in the MyPrfDB
 * preferences decide whether the bottom banner loads and whether an interstitial ad shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * The exercise fields are filled once in onCreate: ejercicioName and its description, GIF
     * asset and video id describe the upcoming exercise, while ejercicio0Name is the name spoken
     * when going back to MainActivity3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds, parsed in onCreate. It is also the divisor that turns the
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Setting isPaused does not stop the timer at once: the next tick, at most 100 ms later, sees
     * the flag and cancels, so the display freezes at its last value.
     */
    private boolean isPaused = false;
    /**
     * Raised when the activity is leaving for another screen. It keeps ticks cancelled and stops
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * The millisecond count from the most recent tick that ran while not paused. The continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running. onStart then clears it and resumes
     * the countdown, so a countdown the user paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. The file name is the same string as PREF_FILE, so the subscription
     * reads and writes here share one preferences file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * An item id that has never been saved reads as false, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        TextView textPausa = (TextView) findViewById(R.id.textPausa);

        // ejercicio0Name is spoken by the back button, while ejercicioName is both shown as the
        // title and spoken when this screen advances to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        TextView tituloPausa = (TextView) findViewById(R.id.titulo);
        tituloPausa.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets into memory. If opening or reading
            // fails, the exception is swallowed and the view keeps no animation, while the rest of
            // onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values for the detail
        // screen extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {

            gifImageView.stopAnimation();

            isPaused = true;

            // The info screen receives title, description, GIF file name and video id under these
            // four keys. Because isPaused is already true, onStop will not schedule a resume, so
            // on return the user must press continue.
            Intent i = new Intent(Pause_4.this, DetailActCls.class);
            i.putExtra("titulo", titulo);
            i.putExtra("desc", desc);
            i.putExtra("gif", gif);
            i.putExtra("video", video);
            startActivity(i);
        }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch. When it is set the banner is hidden, and the
        // nested biyearly and yearly checks only set GONE again. When it is unset the banner ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        textPausa.setText(R.string.preparate);

        // The voice and whistle switches ("voz", "pito") are read from the default shared
        // preferences, a different file from MyPrfDB, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str1 = "60";
        // 60 seconds gives millisInFuture = 60 * 1000 = 60000 below.
        duration = Integer.parseInt(str1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {

            gifImageView.stopAnimation();

            isPaused = true;

            final DialogInfoClase9Entreno8 dialogInfoPausa = new DialogInfoClase9Entreno8(Pause_4.this);
        }
        });

        // A 100 ms interval refreshes the display ten times a second. The seconds text truncates,
        // so 59,950 ms remaining shows "59".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(final long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // This is where the pause flags actually stop the timer. Any button that sets
                    // isPaused or isCanceled relies on this check.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a share of the full length: with duration 60, 60000 ms
                    // gives 60000 / 60 / 10 = 100, and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / duration / 10);
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // When the countdown finishes, the whistle plays and the next exercise name is
                // queued for speech, each only if its setting is on. The app then moves to the
                // exercise screen.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                String text = "";
                if(sharedPref.getBoolean("voz", true)){
                    text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task that share its affinity, so going back from MainActivity4 does not
                // land on this countdown.
                finishAffinity();
            }
        }.start();
        ImageView buttonEnd = (ImageView) findViewById(R.id.buttonClose);
        buttonEnd.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {
            // Constructing DialogCerrarRutina builds and shows the exit dialog. Pausing stops the
            // countdown while the dialog is open, and closing the dialog without exiting leaves it
            // paused.
            final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }});

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            // Sharing pauses the countdown, and it stays paused after the chooser returns until
            // continue is pressed.
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }});

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
            // The continue button also serves as the resume path for onStart through performClick,
            // so the spoken resume cue plays there too.
            if(sharedPref.getBoolean("voz", true)){
                String ts = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(ts);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Resume the countdown from where it was paused
            long millisInFuture = timeRemaining;
            // The resumed timer finishes the same way as the first one, whistle included.
            if (countDownTimer != null) {
                // Cancelling the old timer first keeps two timers from ticking at once when
                // continue is pressed while a countdown is already running.
                countDownTimer.cancel();
            }
            // The replacement timer repeats the first one's tick and finish logic. Both must be
            // edited together if either changes.
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(final long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration is still the full sixty seconds, so the bar keeps its scale
                        // after a resume: 24000 ms remaining gives 24000 / 60 / 10 = 40.
                        int progress = (int) (millisUntilFinished / duration / 10);
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                }
                public void onFinish() {
                    String text = "";
                    if(sharedPref.getBoolean("pito", true)){
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if(sharedPref.getBoolean("voz", true)){
                        text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();

        }
        });

        ImageView button1 = (ImageView) findViewById(R.id.pausa);
        button1.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {

            gifImageView.stopAnimation();
            isPaused = true;

            String ts1 = "";
            if(sharedPref.getBoolean("voz", true)){
                ts1 = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(ts1);
            }
        }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {
            // Both flags are raised before navigating, so the running timer cancels on its next
            // tick and onStop does not arrange a resume for this finishing activity.
            isPaused = true;
            if(sharedPref.getBoolean("voz", true)){
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            }
            isCanceled = true;
            // Going back uses finish() rather than finishAffinity(), so only this countdown screen
            // is closed.
            Intent intent = new Intent(Pause_4.this, MainActivity3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {
            isPaused = true;
            String text = "";
            if(sharedPref.getBoolean("voz", true)){
                text = ejercicioName;
                ttsManager.initQueue(text);
            }
            isCanceled = true;
            Intent intent = new Intent(Pause_4.this, MainActivity4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        // The ad listener reloads the ad after each close, so a later exit has a fresh
        // interstitial ready. The first load is requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped. On the first start resumeOnStart is false and the
        // countdown from onCreate is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically rebuilds the timer from timeRemaining, restoring
            // the countdown that onStop suspended.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume. A user pause or a departure keeps
        // resumeOnStart false, so the countdown stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action opens the exit dialog and pauses, the same as the close button,
        // instead of leaving the screen.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {@Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * mBottomBanner is assigned in onCreate even when it is hidden, so these banner lifecycle
     * calls run for subscribers too.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Showing the dialog is a side effect of construction: callers create an instance and discard
     * it, and the dialog keeps its own listeners.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets the rounded or shaped layout of the dialog
            // content show without the default dialog frame.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen starts before this activity finishes, so the user returns
                    // to it rather than to the sequence.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));

                    // As with the banner, only the monthly flag is checked here. The interstitial
                    // is shown only when that flag is unset.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }

                    // isCanceled must be set before finish() so that onStop neither cancels nor
                    // schedules a resume for the departing activity.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only dismisses the dialog. The countdown stays paused until the
                    // continue button on the main screen is pressed.
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }
}
