/*
 * Runs one timed step of a workout: it shows an exercise title and an animated GIF read from the
 * app assets, counts down 40 seconds on a label and a progress bar, and on finish opens M4. The
 * countdown and the buttons share the flags isPaused and isCanceled. Each timer tick reads these
 * flags and cancels its own timer when either is set, so pausing, opening info, sharing, closing
 * and navigating only set a flag. continuar starts a fresh timer from timeRemaining, and onStop
 * and onStart use resumeOnStart to suspend and resume a running countdown. A bottom banner and an
 * interstitial ad are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans, kept apart from
     * the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer10, ejer8, ejer9;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by every button that interrupts or leaves the exercise, and cleared only by the
     * continuar handler.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the dialog's exit button. Together with isPaused it
     * stops the timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on an unpaused tick. The resumed timer starts from this value,
     * and it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(P4.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P4.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor pref = getPreferenceEditObject();
        pref.putBoolean(key, value);
        pref.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(P4.this);
            }
        });

        // Name of the previous exercise, spoken when the left button goes back to M3.
        ejercicio0Name = getResources().getString(R.string.z74);

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file opened below for the animation and also passed to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        // The layout has image slots for several exercises, and this step hides slots 11 to 15.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //////////////////////////////////////GIF//////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;

        // The whole GIF is read into a byte array first, because GifImageView takes raw bytes and
        // not a stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final locals capture the current values for the click listener below, so the
        // intent carries the strings set above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives the four values under the extra keys "titulo",
                // "desc", "gif" and "video".
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });
        //////////////////////////////////////BANNER/////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad is requested, and when it is false a banner ad is loaded.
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
        //////////////////////////////////////VOZ//////////////////////////////////////
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is in seconds. It feeds both the timer length and the progress
        // formula.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 40 seconds gives 40000 ms.
        long mTimeInMilliseconds = (duration * 1000);

        // Ticks every 100 ms, so a pause flag set by a button takes effect within about one tick.
        countDownTimer = new CountDownTimer(mTimeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated. For example, 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining ms onto 100 down to 0. With duration 40 the divisor is
                    // 400, so 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on unpaused ticks, so a resume restarts from the last value
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state stops the timer from inside its own tick, and
                    // timeRemaining keeps the last running value.
                    cancel();

                }
            }

            public void onFinish() {

                // Both settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so the workout stack does not keep finished steps.
                Intent next_act = new Intent(P4.this, M4.class);
                startActivity(next_act);
                // Passing zero for both animations switches off the transition between steps.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the object shows the dialog. Setting isPaused stops the countdown on
                // its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Opens the system chooser with a plain-text store link. The countdown stays
                // paused until continuar is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;

                //CountDownTimer start

                long mTimeInMilliseconds = timeRemaining;

                // Resuming cancels the old timer and starts a fresh one from timeRemaining. Each
                // pause and resume cycle therefore creates a new timer instance.
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                // The new timer keeps the original tick rate and progress formula.
                countDownTimer = new CountDownTimer(mTimeInMilliseconds, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the bar stays on the same scale as the
                            // first timer. For example, resuming at 22000 ms shows 55.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    // This is the resumed timer's finish. Like the first timer's, it follows the
                    // "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);

                        Intent next_act = new Intent(P4.this, M4.class);
                        startActivity(next_act);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The running timer sees it on its next tick, cancels
                // itself and leaves timeRemaining for continuar.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels itself and onStop does not mark
                // the countdown for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                // Goes back to the previous step, M3. finish() closes only this activity, unlike
                // the timer's finishAffinity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M4 without waiting for the countdown. The flags stop this timer
                // so its onFinish cannot start M4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //////////////////////////////////////INTERSTITIAL ADS/////////////////

        mInterstitialAd  = new InterstitialAd (getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so another is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, so an ad can be ready when the dialog's exit button is pressed.
        requestNewInterstitial();

        //////////////////////////////////////END/////////////////////////////

    }

    /**
     * The animation restarts on every return to the foreground. onStart also runs right after
     * onCreate, when resumeOnStart is still false.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a continuar click reuses its resume logic. It clears the flags and starts
            // a timer from timeRemaining, and it speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Suspends a countdown that is actually running and marks it for resuming. A countdown the
     * user paused or left stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly because no further tick may arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key shows the same exit dialog as the close button instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog, so all of its work happens in the
     * constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The user can also dismiss the dialog with back or an outside touch. Every way of
            // closing it leaves isPaused true, so the countdown stays stopped until continuar is
            // pressed.
            dialog.setCancelable(true);

            final Window window = dialog.getWindow();
            // A transparent window background lets the dialog layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the workout stack and opens the workout's main screen,
                    // Clase6Nivel2Entreno20.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));

                    //////////////////////////////////////INTERSTITIAL ADS/////////////////

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only to users whose monthly flag is false.
                        mInterstitialAd.show();
                    }
                    //////////////////////////////////////END/////////////////////////////

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial, which the close listener reuses.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P4.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only from onCreate when the monthly flag is false. It uses the same test device setup
     * as the interstitial.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P4.DEVICE_ID)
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

    /**
     * AdView needs its host to forward resume, pause and destroy. The null checks guard these
     * calls in case the view was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
