/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF read
 * from assets, counts down 30 seconds on a label and a progress bar, then plays a whistle and
 * speaks the exercise name (each on by default in the default preferences) before starting M2 and
 * calling finishAffinity(). The fields isPaused and isCanceled are the shared stop signal:
 * buttons, the exit dialog, back and onStop set them, and the running timer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining, and onStart reuses that
 * path through resumeOnStart. Banner and interstitial ads load only when the monthly subscription
 * flag in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Texts for the current exercise; ejercicio0Name is spoken only when the left arrow goes back
     * to M1, and the others feed the title, the GIF, the detail screen and the spoken cue at the
     * end.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private InterstitialAd mInterstitialAd;

    /**
     * Opens the private "MyPrfDB" file where subscription flags are stored as booleans, which is
     * separate from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a device with no stored purchase counts as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread and returns only after the
     * write.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Default preferences read for the "pito" (whistle) and "voz" (spoken cues) switches, both
     * treated as true when unset.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Both flags are read by every onTick; isPaused alone means a resumable stop, while isCanceled
     * is also set when the screen is being left so that onStop does not arm resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Last remaining time in milliseconds reported by a running tick; it stays 0 until the first
     * tick and is the start value for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer has no direct cancel here; setting isPaused makes it cancel itself at
                // its next tick, at most 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno8(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed, so the view stays without an
        // animation and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies captured by the info listener below, holding the values as they are
        // at this point.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String pic = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", pic);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The shared layout has fourteen exercise indicators; this step hides ejer9 to ejer15.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers get no banner ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly flag decides whether the banner loads; the biyearly and yearly
            // flags are read only when monthly is already true, and each branch sets the same
            // visibility.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds; with 30 the timer below runs for mills = 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before the timer starts so that onFinish and the buttons can
        // queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long mills = duration * 1000L;

        // Ticks every 100 ms, so the label and progress bar update ten times a second.
        countDownTimer = new CountDownTimer(mills, 100) {

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Scales remaining milliseconds by duration * 10: with duration 30 the divisor
                    // is 300, so 30000 ms gives 100, 15000 ms gives 50 and 299 ms gives 0.
                    int progess = (int) (l / (duration * 10));
                    progressBar.setProgress(progess);
                    timeRemaining = l;
                } else {
                    // The pause is applied here, at the next tick; the label and timeRemaining
                    // keep their last running values for a later resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so back from M2 does not return here.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first; the countdown stops at its next tick while
                // the dialog is shown.
                new DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text store link through the system chooser, pausing the
                // workout first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks a resume cue, restarts the GIF and clears both stop flags before
                // building a new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Example: paused with timeRemaining 12300, the new timer runs 12300 ms, the label
                // first shows 12 and the bar starts near 41.
                long millis = timeRemaining;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking at once and both
                    // calling onFinish, which would start M2 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progess = (int) (l / (duration * 10));
                            progressBar.setProgress(progess);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and sets isPaused only; the timer stops itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the timer at its next tick and stops onStop from
                // arming a resume; finish() closes only this activity, unlike the timer ending.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips forward to M2 the same way, announcing the current exercise name instead
                // of ejercicio0Name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here and reloaded after every close, so a later show() in the
        // exit dialog has a fresh ad to use.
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

    /**
     * Confirmation dialog for leaving the routine; constructing it builds and shows it, and
     * nothing keeps a reference afterward.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the workout paused; the countdown resumes only through the
            // continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving clears the task's matching activities and opens C5N2E8; users
                    // without the monthly flag are then shown the interstitial.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N2E8.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the routine as abandoned so a later onStop does not set resumeOnStart.
                    isCanceled = true;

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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's listener, so it speaks the resume cue and
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a
        // workout the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick, since ticks may still be delivered
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the banner request with the test device registered and loads it; the listener's
     * callbacks do nothing.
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

        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with this screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Device id registered as a test device in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called once during onCreate and again after every interstitial close, so each show uses a
     * newly requested ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
