/*
 * Runs one timed exercise screen: it shows the z63 exercise with a GIF read from assets, counts
 * down 20 seconds on a progress bar and a text timer, then whistles, speaks the next exercise's
 * name and opens P2. Every pause path only sets isPaused or isCanceled; the running CountDownTimer
 * sees the flag on its next tick and cancels itself, and timeRemaining keeps the last ticked value
 * for the Continuar button to restart from. onStop and onStart share resumeOnStart so that a
 * countdown running when the screen is hidden resumes when it returns. Subscription flags in the
 * MyPrfDB preferences decide whether the banner loads and whether the interstitial is shown on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription flags, read and written only through
     * the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 20 in onCreate; it sets the first timer's length and
     * scales the progress value on every tick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Both flags are read by every tick; isPaused means stopped but resumable by Continuar, and
     * isCanceled is also set when the user leaves or skips.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to stop a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            // Opening the info dialog pauses the countdown and nothing here resumes it, so the
            // user must press Continuar afterwards.
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        {
            imagen.setImageResource(R.drawable.clases_06);
        }

        TextView txtNombre = (TextView) findViewById(R.id.titulo);
        txtNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before the view gets it; on an IOException
        // the view stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imgminuso = (ImageView) findViewById (R.id.ejer1);
        {
            imgminuso.setImageResource(R.drawable.ic_tool_8);
        }

        LinearLayout ejer1 = (LinearLayout) findViewById(R.id.info);
        ejer1.setOnClickListener(new View.OnClickListener() {

            // The detail screen gets the same four values shown here; the countdown is paused
            // while it is open and is not restarted on return unless Continuar is pressed.
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(M1.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video", v);
                M1.this.startActivity(mainIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The literal parses to 20, so the first countdown lasts 20000 ms.
        int time = Integer.parseInt("20");
        duration = time;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever monthlyId is set, whatever the other two flags hold; with
        // monthlyId unset, setUpBottomBanner loads an ad.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any previous timer is cancelled first so two timers never update the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked value, e.g. a pause at 12300 ms gives a new 12300
                // ms timer; the 100 ms interval matches the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling here leaves the text, the bar and timeRemaining at their
                        // values from the previous tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19999 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
                            // ms gives 50; the scale stays tied to the full duration even after a
                            // restart.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on unless the "voz" preference was saved as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String weitermachen = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weitermachen);

                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike most pause paths, the spoken prompt comes before the flag is set; the
                // timer still stops at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String pausarvoz = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausarvoz);

                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sets isCanceled as well as isPaused, so onStop will not resume the timer if
                    // the user leaves through the dialog.
                    new DialogCerrarRutina(M1.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                    isCanceled = true;
                }
            });
        }

        ImageView right = (ImageView) findViewById(R.id.right);
        {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Both flags stop the timer at its next tick; this activity is not finished
                    // here, unlike in onCountdownFinish.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {

                        String pausa = M1.this.getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;

                        // The two strings are joined with no separator, so any spacing must come
                        // from the resources.
                        ttsManager.initQueue(pausa + ejercicio);

                    }
                    Intent i = new Intent(M1.this, P2.class);
                    M1.this.startActivity(i);
                    overridePendingTransition(0, 0);
                }
            });
        }

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Only isPaused is set, so if the dialog is dismissed the countdown stays paused
                // until Continuar is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The countdown pauses while the chooser is open and stays paused afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn flipped, so it drains in the opposite direction from its default
        // layout.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, so onCountdownFinish and the
        // click handlers find it set.
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        // First run covers the full duration; its onTick matches the Continuar timer so both
        // update the views and timeRemaining the same way.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        };
        countDownTimer.start();

        // Instantiate an InterstitialAd object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so the next show call has a fresh ad
        // requested.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not restart the timer
        // again; performClick runs the Continuar handler, including its spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered; one already paused or cancelled by
        // the user stays that way after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end step for both timers: clears the bar, plays the whistle unless "pito" is false,
     * speaks the pause text and next exercise name unless "voz" is false, then moves to P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;

            ttsManager.initQueue(pausa + ejercicio);

        }
        Intent activity = new Intent(M1.this, P2.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack so Back from P2 does not return to a
        // spent countdown.
        finish();
    }

    /**
     * The listener is attached after loadAd and its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(bannerAdRequest);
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Shared by onCreate and the interstitial's onAdClosed, so a new load follows each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing an instance builds and shows the exit dialog at once; callers keep no reference
     * to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the Continuar button only dismiss; the screen's flags stay as the
            // caller set them, so the countdown remains paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen and finishes this one at the end. isCanceled stops the
                    // running timer.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                    // The interstitial is shown only when monthlyId is unset; the nested reads
                    // change nothing when it is set.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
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
