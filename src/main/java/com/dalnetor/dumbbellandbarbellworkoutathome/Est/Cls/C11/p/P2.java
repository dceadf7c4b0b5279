/*
 * Runs one timed exercise screen of a routine: it shows the exercise's animated GIF and title,
 * counts down 30 seconds on a text view and a progress bar, then moves on to M2. One countdown is
 * started in onCreate and replaced by the continue button, which onStart can also trigger. The
 * pause, info, share, close and navigation handlers only set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick when it sees them. Subscription flags in the
 * MyPrfDB preferences decide whether ads show, and whistle and voice cues follow the pito and voz
 * keys of the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate before any handler can queue speech, so every initQueue
     * call below runs on an initialised manager.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress formula, so changing it keeps the
     * bar in step with the timer.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and back; the timer's onTick checks it and cancels itself,
     * so pausing takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so the timer stops ticking and
     * onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by onTick; the continue button builds its new timer from this.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart restarts it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data for this screen: ejercicio0Name is spoken when going back to M1, the others
     * feed the title, the detail screen and the GIF asset name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Icons of the shared exercise layout that this screen hides in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // Name of Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Holds the subscription flags written under the SubsActivity ids; mode 0 is a private
     * preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    //to check whether subscription plan purchased or not
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never stored, so a fresh install counts as unsubscribed
        // and shows ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so a rotation cannot recreate the activity and restart the countdown
        // from 30.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        //---------------EJERCICIOS -------------------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.est_70);
        ejercicioName = getResources().getString(R.string.est_71);
        ejercicioDesc = getResources().getString(R.string.Desc_est_71);
        ejercicioGif = "est_71.gif";
        ejercicioVideo ="iGh0VLj7-vk";

        ejer8 = (ImageView) findViewById(R.id. ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id. ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id. ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id. ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id. ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id. ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id. ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id. ejer15);
        ejer15.setVisibility(View.GONE);

        //-------------------------------------------------------------------------------

        TextView  titulo = (TextView) findViewById(R.id. titulo);
        titulo.setText(ejercicioName);

         gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Final copies so the anonymous click listener below can capture them for the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The GIF is read from assets as raw bytes and handed to the view. An IOException only
        // skips the animation; the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView iconRutina = (ImageView) findViewById(R.id.ejer2);
        iconRutina.setImageResource(R.drawable.ic_ejercicios);
        iconRutina.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image0 = (ImageView) findViewById(R.id.image);
        image0.setImageResource(R.drawable.est_clases_12);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the workout, and the timer stays paused until continue
        // is pressed, because nothing here resumes it on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Hide Ads if subscription already purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else
            setUpBottomBanner();

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //START COUNTDOWN TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms for duration seconds, here 30000 ms in total.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pause and cancel reach the timer, since
                // those handlers never call cancel themselves.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, for example 12900 ms remaining
                    // displays 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration times 10, 300 for 30 s, so 30000 ms gives 100 and 15000
                    // ms gives 50, a percentage of the full exercise time.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so a later continue resumes from the last shown value.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are both optional and checked
                // separately, so either cue can be off alone.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ex = ejercicioName;
                    ttsManager.initQueue(ex);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M2 does not return to this screen or earlier ones.
                finishAffinity();


            }

        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; only the instance is needed, not a
                // reference.
                new DialogCerrarRutina(P2.this);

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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Continue also serves as the resume path from onStart, so its speech cue plays there too
        // when voz is on.
        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String seguir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(seguir);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isCanceled = false;
                // Copied before the old timer is cancelled so the value used is the last one
                // ticked.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running so two countdowns never update the same
                    // views or both fire onFinish.
                    countDownTimer.cancel();
                }
                // The replacement runs for what was left, but the progress formula still divides
                // by the full duration, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ex = ejercicioName;
                            ttsManager.initQueue(ex);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Pause only stops the animation and raises the flag; the timer stops on its next
                // tick and keeps timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags lets any running timer cancel itself before this activity
                // finishes, so its onFinish cannot also open M2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, taken from est_70, before
                    // opening M1.
                    String ex = ejercicio0Name;
                    ttsManager.initQueue(ex);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so the activities below
                // stay in the task.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward stops the countdown the same way as left and announces this
                // screen's exercise name before opening M2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ex = ejercicioName;
                    ttsManager.initQueue(ex);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        // The interstitial is prepared and loaded at once so that it is ready when the exit dialog
        // wants to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF when the activity becomes visible again, which pairs with stopAnimation
        // in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so resume after leaving the app follows the same path as
            // a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; one already paused or cancelled
        // stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------- START ADMOBMEDIATION -------------------------------------

    //AdMob
    private InterstitialAd mInterstitialAd;

    //Admob testing device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each load builds a fresh request; the registered test device is passed on it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private AdView mBottomBanner;

    /**
     * Loads the bottom banner ad
     */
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
        // The banner is found in onCreate even when hidden, so this check matters only if it was
        // never found; a hidden banner is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the activity is not in the foreground, the counterpart of
        // resume above.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //------------------------- FINISH ADMOBMEDIATION -------------------------------------

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back also dismisses it without leaving.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started before the ad, so the interstitial shows over
                    // it when the user is not subscribed.
                    startActivity(new Intent(getApplicationContext(), C11Act.class));

                    // The same three subscription checks as for the banner decide whether the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // subscribed: no ad
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // subscribed: no ad
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // subscribed: no ad
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marked cancelled before finishing so onStop does not arrange a resume for a
                    // workout that was exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
