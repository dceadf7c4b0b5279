/*
 * Runs one timed exercise screen in a workout sequence: it loads the exercise GIF from assets,
 * counts down 40 seconds and, when the countdown ends or the right arrow is tapped, moves on to
 * M4, while the left arrow goes back to M3. The countdown's state lives in isPaused, isCanceled
 * and timeRemaining. Pausing only sets isPaused, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from timeRemaining. onStop and onStart reuse that same pause
 * and resume path, and subscription flags in MyPrfDB decide whether banner and interstitial ads
 * are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity has no public API beyond its lifecycle. Other screens reach it only by Intent and
 * leave it by Intent, so its state never outlives one visit.
 */
public class P4 extends AppCompatActivity {
    /**
     * The name, description, GIF asset and video values are set once in onCreate. They are then
     * read by the info listener and by speech when the countdown ends. ejercicio0Name is only
     * spoken when going back.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicio0Name, ejercicioDesc;

    /**
     * Every timer tick reads these flags. isPaused covers a temporary stop. isCanceled is also set
     * when leaving the screen, so the onStop branch does not arm an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran while not paused, and the continuar
     * button restarts from it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running countdown. onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;



    private GifImageView gifImageView;

    /**
     * Subscription flags are kept in this private file (mode 0). They are separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so with no saved subscription the user is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value. The boolean
     * that commit returns is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Default preferences, read for "pito" (whistle) and "voz" (spoken cues). Both default to true
     * when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds, also used as the divisor in the progress maths.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Builds the whole screen and starts the first countdown at once. Ads are set up last, after
     * the timer is already running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets isPaused, so the running timer cancels on its next
        // tick. It does not set isCanceled, and the continuar button can resume.
        ImageView imageViewerClases = findViewById(R.id.buttonInfoClases);
        imageViewerClases.setOnClickListener(new View.OnClickListener() {



            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno17(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        // The asset file name must match a file in the app's assets folder or the GIF load below
        // silently fails.
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Only the ejer11–ejer15 views are looked up and hidden here. Whatever else the shared
        // layout holds keeps its default visibility.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView mTextViewTitle = findViewById(R.id.titulo);
        mTextViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. On
        // IOException the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView mImageViewCount = findViewById(R.id.ejer4);

        int resid = R.drawable.ic_ejercicios;
        mImageViewCount.setImageResource(resid);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN replaces the icon's colours with the red from resources while keeping its alpha
        // shape.
        mImageViewCount.setColorFilter(color, PorterDuff.Mode.SRC_IN);


        ImageView mImageViewGif = findViewById(R.id.image);
        int resAuto = R.drawable.clases_06;
        mImageViewGif.setImageResource(resAuto);

        // Final copies let the anonymous listener capture the values that are sent as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the timer through isPaused. Returning from it
                // restarts only the GIF, so the user must tap continuar.
                Intent goTsg = new Intent(P4.this, DetailActCls.class);
                goTsg.putExtra("titulo", titulo);
                goTsg.putExtra("desc", desc);
                goTsg.putExtra("gif", gif);
                goTsg.putExtra("video", video);
                P4.this.startActivity(goTsg);
            }


        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. Only when it is false is a
        // banner request made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            // Load Bottom Banner
            setUpBottomBanner();
        }

        TextView tvStartBack = findViewById(R.id.textPausa);
        tvStartBack.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40. millisInFuture below is then 40 × 1000 = 40000 ms, computed in int before
        // widening to long.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // init must run before any initQueue call, and every speech path below depends on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // A 100 ms interval keeps timeRemaining accurate to about a tenth of a second for
        // resuming.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state makes the timer cancel itself here, at most one
                // interval after the flag is set. The last good value therefore stays in
                // timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value: 39999 ms shows 39, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400. So 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0, and the value falls from 100 to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays first and then the exercise name is queued for speech, each
                // one only if its setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // finishAffinity clears this task's activities, so back from M4 will not return
                // here.
                Intent goPager = new Intent(P4.this, M4.class);
                P4.this.startActivity(goPager);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finishAffinity();
            }
        }.start();


        ImageView imageViewerClose = findViewById(R.id.buttonClose);
        imageViewerClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog class shows the dialog. The GIF and timer are stopped
                // behind it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sharing pauses the countdown the same way as the pause button, but without a spoken cue.
        ImageView ImageViewerShare = findViewById(R.id.buttonShare);
        ImageViewerShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent chooser = Intent.createChooser(intent, "Share with");
                startActivity(chooser);
            }
        });
        // Resumes from timeRemaining. onStart also triggers this through performClick, so an
        // automatic resume speaks the same cue.
        ImageView imageViewerContinuar = findViewById(R.id.continuar);
        imageViewerContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer replaces the old one because a cancelled CountDownTimer is not
                // restarted here. Cancelling the old one first stops two timers ticking at once if
                // continuar is tapped while running.
                final long countDownInterval = 100;
                // Before the first running tick this is still 0. In that case the new timer is
                // started with no time left.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, including the self-cancel on pause.
                        // The progress still divides by the full duration, so resuming at 20000 ms
                        // shows 50 rather than 100.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one reads the "voz" setting before
                        // speaking the exercise name and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P4.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent goPager = new Intent(P4.this, M4.class);
                        P4.this.startActivity(goPager);
                        P4.this.overridePendingTransition(0, 0);
                        P4.this.finishAffinity();
                    }
                }.start();
            }
        });
        // Pausing sets only isPaused, so the timer keeps timeRemaining and continuar can resume
        // it.
        ImageView imageViewerPausa = findViewById(R.id.pausa);
        imageViewerPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        // Both flags are set so that any running timer cancels on its next tick and onStop does
        // not arm a resume. The name spoken is ejercicio0Name, the one loaded from z23.
        ImageView imageViewerLeft = findViewById(R.id.left);
        imageViewerLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                // finish, unlike finishAffinity in onFinish, closes only this activity.
                Intent goPager = new Intent(P4.this, M3.class);
                P4.this.startActivity(goPager);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        // Skips the rest of the countdown and goes to M4 as onFinish would, but with no whistle or
        // progress reset.
        ImageView imageViewerRight = findViewById(R.id.right);
        imageViewerRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent goPager = new Intent(P4.this, M4.class);
                P4.this.startActivity(goPager);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources. The boolean from isLoaded on the next line
        // is discarded.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close keeps one ad loaded for the next exit through the dialog's Salir
        // button.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad when the current one closes
                requestNewInterstitial();
            }
        });
        // This first load starts right after creation, so the ad may still be loading when the
        // user taps Salir.
        requestNewInterstitial();
    }



    /**
     * Restarts the GIF on every return to the foreground, even while isPaused is set. A countdown
     * paused by onStop resumes; one the user paused stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before performClick so the automatic resume fires once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is stopped here and marked for resume. One the
     * user paused or left stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than left to cancel on its next tick, so it
            // cannot run while the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It shows the exit dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. The instance is not kept, and the buttons
     * act through the dialog and the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so the dialog
            // layout draws its own shape.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imgClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and Continuar button only dismiss the dialog. The timer stays paused
            // until the screen's continuar button is tapped.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs first and then the class screen is started from the
                    // application context. Afterwards the interstitial may show over it.
                    P4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // biyearly and yearly reads do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show the ad (has to be done after it is loaded up above).
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps onStop from arming a resume as this activity goes
                    // away.
                    isCanceled = true;
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The interstitial ad is a full screen ad that is optionally presented during app screen
     * changes and can cover the full screen.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Banner Ad - 'Banner Ad' or 'Smart Banner Ad' The banner ads reserve a small rectangle at the bottom or
     * top of your activity layout, and periodically request and display ads
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";

    /**
     * Request a new Interstitial ad.
     */
    private void requestNewInterstitial() {
        // A new AdRequest is built for each load, and loadAd replaces whatever the interstitial
        // held before.
        AdRequest mAdRequest = new AdRequest.Builder()
                // Request custom ad for testing.
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(mAdRequest);
    }


    /**
     * Loads the Bottom Banner ad with the new AdRequest.
     */
    private void setUpBottomBanner() {
        // The banner is loaded only when the monthly flag is false, so the lifecycle calls below
        // act on an AdView that may never have loaded.
        AdRequest mAdRequest = new AdRequest.Builder()
                // Request custom ad for testing.
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(mAdRequest);

        // Set AdListener for the Banner.
        mBottomBanner.setAdListener(new AdListener() {
            // Both banner callbacks are left empty, so loading and closing trigger no action here.
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check only matters if the layout has no av_bottom_banner view, because the
        // field is set in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView stops its refresh requests while the activity is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the AdView when the activity is destroyed releases the ad view's resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
