/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title and animated GIF and moving on to MainActivity6 when the time runs out. One
 * CountDownTimer at a time drives the text and progress bar; handlers stop it by setting isPaused
 * or isCanceled, and Continue replaces it with a new timer that starts from timeRemaining. onStop
 * and onStart pause and resume through resumeOnStart, which resumes by clicking the Continue view.
 * Subscription flags stored in a private preferences file decide whether the banner ad loads and
 * whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Shows remaining time on a 0–100 scale; it is rotated in onCreate so it drains the other way.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Rest length in seconds; it sets the timer length and the divisor for the progress value.
     */
    private int duration;
    /**
     * Stops the current timer's updates on its next tick; only Continue clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always refers to the newest timer, so onStop and Continue cancel the one that is running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it without undoing a
     * pause the user made.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 (private) file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that has never been saved, so a user with no stored purchase is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id)
    {
        return getPreferenceObject().getBoolean(item_id, false);
    }
    /**
     * commit writes synchronously, so a read right after this call already sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value)
    {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Title spoken when the left arrow goes back; it uses the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m6_4);
        ejercicioName = getResources().getString(R.string.man_m6_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_4);
        // Asset file name; it is read into the GifImageView and also passed to the detail screen.
        ejercicioGif = "man_m6_4.gif";
        ejercicioVideo = "U-Hzliwoxcs";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, which leaves the GIF view empty while the
        // timer still runs.
        try {
            //create a byte array from the gif file and set it to the GifImageView
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        final ImageView clase_6 = findViewById(R.id.ejer6);
        clase_6.setImageResource(R.drawable.ic_ejercicios);
        clase_6.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView clase_img = findViewById(R.id.image);
        clase_img.setImageResource(R.drawable.clases_b_07);

        final LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opens the exercise detail screen and pauses the countdown, which then stays paused until
        // Continue is pressed.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent ClsDetailActivity = new Intent(Pause_6.this, DetailActCls.class);
                ClsDetailActivity.putExtra("titulo", titulo);
                ClsDetailActivity.putExtra("desc", desc);
                ClsDetailActivity.putExtra("gif", gif);
                ClsDetailActivity.putExtra("video", video);
                startActivity(ClsDetailActivity);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's sound settings; "pito" (whistle) and "voz" (voice)
        // both count as on unless they are saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String _duration = "60";
        duration = Integer.parseInt(_duration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before any handler can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000L;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it; the countdown stays paused after it closes.
                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(Pause_6.this);
            }
        });

        final long mInitialTime = durationInMillis;

        countDownTimer = new CountDownTimer(mInitialTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Every handler sets isPaused or isCanceled, and the timer cancels itself on its
                // next tick, at most 100 ms later, so onFinish does not run.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time to 0–100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100 and 30000 ms gives 50.
                    int values = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(values);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
            // The whistle sounds when this first timer ends, and also when a timer started by
            // Continue ends.
            if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
                // Clears the bar before switching, since the last tick can leave it above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every screen below it in the task, so Back
                // from the next exercise cannot come back here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown and sends a fixed store link as plain text through the system
        // chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes the countdown; onStart also calls this through performClick, so the spoken cue
        // plays there too.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer is built, because the old timer's ticks stop
                // updating timeRemaining only once the flags are cleared and it is cancelled.
                final long mCurrentTime = timeRemaining;
                // Cancelling first keeps only one timer running, since the flags have just been
                // cleared and an old one would otherwise keep ticking and finish too.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs only for the time
                // that was left.
                countDownTimer = new CountDownTimer(mCurrentTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int values = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(values);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick and keeps
        // timeRemaining for Continue.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes back to the previous exercise screen; isCanceled stops this timer so it does not
        // open MainActivity6 as well.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Plain finish() here, unlike onFinish, leaves the screens below this one in
                // place.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens the next exercise at once with the same
        // announcement as onFinish.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loads an interstitial now so one can be ready when the user quits from the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close, so the next quit has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    // Override Methods
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen is visible again, and resumes a countdown that onStop
        // paused. One the user paused stays stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is running is stopped and flagged for onStart; a paused or cancelled one is
     * left alone so the user's choice stays.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the quit dialog instead of closing the screen, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog Box Methods
    private class DialogCerrarRutina{
        /**
         * The constructor builds, wires up and shows the dialog; the caller does not need to keep
         * the returned object.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing it by tapping outside leaves the countdown paused, the same as the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Quits the workout: opens the class overview screen, shows the interstitial to users
            // without the monthly flag, then ends this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));

                    // As with the banner, only the monthly flag matters here; when it is true
                    // nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else mInterstitialAd.show();

                    // Set before finish so a timer still alive cannot finish and open
                    // MainActivity6.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Only closes the dialog; the countdown stays paused until the main Continue control
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that also marks DEVICE_ID as a test device, then starts loading into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Load ads into the bottom banner
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns to the app from the banner ad.
            }
        });
    }

    /**
     * The banner follows the activity lifecycle; it is null-checked in each call, including when
     * it was hidden and never loaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad refresh while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
