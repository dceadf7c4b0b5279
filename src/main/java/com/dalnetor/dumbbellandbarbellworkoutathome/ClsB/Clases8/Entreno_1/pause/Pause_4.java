/*
 * Runs a ten-second rest countdown before the next exercise of a superset, showing that exercise's
 * title and looping GIF, then opens the next workout screen. A CountDownTimer ticks every 100 ms
 * and updates the seconds text and a progress bar. Controls pause it by setting isPaused or
 * isCanceled, which the next tick reads before cancelling its own timer; resuming builds a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to suspend and restart a
 * countdown the user did not pause. Subscription flags in a private preference file decide whether
 * ads appear, while default preferences switch the whistle and spoken announcements.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow controls; a running timer reads it on
     * its next tick and cancels itself, so a pause takes effect within about 100 ms rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, through an arrow or the exit dialog; like isPaused it
     * stops the ticking timer and keeps onStop from treating the countdown as resumable. Only
     * continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, for example 6,400 after a pause
     * three and a half seconds in; continuar starts the replacement timer from this value instead
     * of from 10,000.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart can tell a system stop
     * from a user pause.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    /**
     * Holds the subscription flags, separate from the default preferences that sharedPref reads;
     * mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so ads are shown until a purchase flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String TYPE) {
        return getPreferenceObject().getBoolean(TYPE, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String TYPE, boolean value) {
        getPreferenceEditObject().putBoolean(TYPE, value).commit();
    }

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait so rotation does not recreate the activity and restart the countdown from
        // the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is only spoken when the left arrow opens MainActivity3; the other four
        // values describe the exercise shown here, feed the title and GIF, and are passed to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m1_1);
        ejercicioName = getResources().getString(R.string.barra_m1_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_6);
        ejercicioGif = "barra_m1_6.gif";
        ejercicioVideo ="0TdbrRvlJA8";


        TextView Titulo = findViewById((R.id.titulo));
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
        // cannot be opened, the exception is dropped and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView EjerInd = findViewById(R.id.ejer4);
        EjerInd.setImageResource(R.drawable.ic_ejercicios);
        EjerInd.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Kanji = findViewById(R.id.image);
        Kanji.setImageResource(R.drawable.clases_b_08);

        // Final copies let the anonymous listener below capture the values taken at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen leaves isPaused true, so the following onStop does not set
        // resumeOnStart and the countdown stays stopped on return until continuar is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; with the monthly flag false the banner is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed here at 10 seconds; onTick's percentage formula also depends on
        // duration.
        String durationStr = "10";
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees flips it visually, so the shrinking progress value drains
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init must run before any initQueue call, since the timer's onFinish and every control
        // speak through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10,000 ms, the starting length of the first timer.
        long time = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is enough to show it; the countdown stays paused after
                // it closes.
                new DialogInfoSuperSet(Pause_4.this);
            }
        });

        // Each tick reads the flags first, so pausing only needs a flag change and no direct
        // reference to the running timer.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to 0–100: with duration
                    // 10, 5,000 ms gives 5,000 / 100 = 50, and the text shows 5,000 / 1000 = 5,
                    // truncated (9,950 shows 9).
                    int percent = (int) (millisUntilFinished / (long) (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick; timeRemaining keeps the
                    // last unpaused value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both preference keys default to true, so whistle and voice are on until a
                // setting writes false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the upcoming exercise before switching screens.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity4 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, then the GIF and countdown are paused behind it.
                new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first so the countdown does not run out while the chooser is open.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase; this also happens when onStart triggers the button
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, and a new one
                // is built from the saved remainder rather than restarting the full 10 seconds.
                long remaining = timeRemaining;

                // Cancelling here means a press while the countdown is still running does not
                // leave two timers ticking against the same text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from the saved
                // remainder; a later pause and resume repeats this with a new remainder.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (long) (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView PauseBtn = findViewById(R.id.pausa);
        PauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the running timer notices on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView AtrasBtn = findViewById(R.id.left);
        AtrasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the activity finishes, so its onFinish
                // cannot also launch MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                // Uses finish rather than finishAffinity, so only this screen is closed when
                // moving back.
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView adelanteBtn = findViewById(R.id.right);
        adelanteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest: same stop as the left arrow, then goes straight to the exercise
                // onFinish would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // FullScreen Ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is created and loaded here but only shown from the exit dialog's salir
        // button.
        String interstitial_ad_id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitial_ad_id);
        mInterstitialAd.isLoaded();
        // Closing a shown ad starts loading the next one, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, so it restarts here even while isPaused is true. A
        // countdown onStop paused resumes; one the user paused stays stopped until continuar is
        // pressed.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is still false, so only the animation starts; the timer
        // built in onCreate is already running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the resume path, including the remainder timer,
            // stays in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; one the user paused or left
        // keeps its flags, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of leaving, it asks through the exit dialog
        // and pauses the countdown.
        new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each load uses a new request built with the test device registered.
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
        // mBottomBanner is assigned in onCreate, and the null check keeps these lifecycle hooks
        // from failing should it be missing.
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

    /**
     * The constructor builds and shows the dialog; callers only instantiate it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the rest screen for the class routine screen; the countdown is stopped
            // through isCanceled and not by cancelling the timer directly.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The routine screen is opened, and this activity is finished below.
                    Intent i2 = new Intent(getApplicationContext(), Clase8ActivityEntreno1.class);
                    startActivity(i2);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads of the other flags do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so a tick still pending cancels the timer instead of
                    // updating views or running onFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing here does not resume; the user must press the screen's continuar button
            // to restart the countdown.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }
}
