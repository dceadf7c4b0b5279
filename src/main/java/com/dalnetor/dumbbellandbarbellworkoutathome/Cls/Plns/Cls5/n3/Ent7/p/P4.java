/*
 * Runs one timed step of a workout. It shows the exercise title and an animated GIF read from
 * assets, then counts down 30 seconds, refreshing a seconds label and a rotated progress bar every
 * 100 ms. Pause, info, share, close and back stop the animation and set isPaused; the running
 * timer sees this flag at its next tick and cancels itself, and "continue" builds a new timer from
 * the saved timeRemaining. When a countdown finishes, or the right arrow is tapped, the screen can
 * whistle and speak the exercise name, then opens M4; the left arrow speaks the previous exercise
 * and opens M3. Boolean subscription flags in the "MyPrfDB" preferences decide whether the banner
 * and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class P4 extends AppCompatActivity {
    /**
     * Preferences file that holds subscription flags, one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed through addTestDevice in both requestNewInterstitial and setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Spoken aloud when a countdown ends and when the right arrow is tapped; ejercicio0Name below
     * is spoken for the left arrow instead.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor used in every tick.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read by every tick, and either one being true makes the next
     * tick cancel the timer. isCanceled additionally marks that the screen is being left through
     * an arrow or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; "continue" restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time "continue" is tapped.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown had to be halted, so that onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    //Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a user without saved flags counts as
        // unsubscribed.
        return pref.getBoolean(subscriptionId, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value) {
        // commit writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clickInfo = findViewById(R.id.buttonInfoClases);
        clickInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dialogInfo = new DialogInfoClases5Nivel3Entreno7(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Final copies, so the detail-screen click listener below can capture them; the GIF name
        // is also the asset file opened further down.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif = "z38.gif";
        final String v = ejercicioVideo = "8XToAM3I8YE";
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

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        AssetManager am = this.getAssets();
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
            // cannot be opened, the exception is swallowed: the view stays empty and the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(am.open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView i = (ImageView) findViewById(R.id.ejer4);
        i.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red tint while keeping its alpha.
        i.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_05);
        LinearLayout clickDesc = findViewById(R.id.info);
        clickDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening DetailActCls. The extras carry the title,
                // the description, the GIF file name and the video id.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
/*Ads*/
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both
        // count as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 30 seconds gives totaltime 30000 ms.
        duration = Integer.parseInt("30");
        long totaltime = duration * 1000;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. With duration 30 the bar divisor is 300: 30000 ms left gives
        // progress 100, and 15000 gives 50. The label truncates to whole seconds, so 14950 ms
        // shows 14.
        countDownTimer = new CountDownTimer(totaltime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int barProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barProgress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how pausing or leaving actually stops the timer. timeRemaining keeps
                    // the value from the last active tick, so a pause loses at most one 100 ms
                    // step.
                    cancel();
                }
            }

            // Whistle and speech each depend on their own preference. The bar is then zeroed and
            // the next step, M4, is opened.
            public void onFinish() {
                boolean pit = sharedPref.getBoolean("pito", true);
                if (pit == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vox = sharedPref.getBoolean("voz", true);
                if (vox == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back in M4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit confirmation that the back key shows; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P4.this);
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

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends the store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice when "voz" is on, restarts the GIF and clears both
                // flags so ticks update the screen again.
                boolean vox = sharedPref.getBoolean("voz", true);
                if (vox == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so two timers never run at once and write to the same
                // label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts from timeRemaining, not the full duration, so the label and bar continue
                // where they stopped. For example, pausing at 12400 ms resumes showing 12 and bar
                // 41 (12400 / 300, truncated). The onFinish below repeats the first timer's
                // ending.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int barProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barProgress);


                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        boolean pit = sharedPref.getBoolean("pito", true);
                        if (pit == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean vox = sharedPref.getBoolean("voz", true);
                        if (vox == true) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself at its next tick, within 100
                // ms.
                isPaused = true;

                boolean vox = sharedPref.getBoolean("voz", true);
                if (vox == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops at its next tick even after the screen is
                // gone. finish, unlike finishAffinity, closes only this activity before M3 opens.
                isPaused = true;
                isCanceled = true;

                boolean vox = sharedPref.getBoolean("voz", true);
                if (vox == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P4.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M4 without waiting for the countdown, speaking the exercise name
                // just as a finished countdown would.
                isPaused = true;
                isCanceled = true;

                boolean vox = sharedPref.getBoolean("voz", true);
                if (vox == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context. Loading another ad in onAdClosed keeps one ready for
        // the next time the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, which restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continue" handler, so resuming after a return from the background
            // rebuilds the timer from timeRemaining and also speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was actually running. A countdown the user had already
        // paused therefore stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the flag to be seen at the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving the screen.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, because every load of the interstitial needs its own
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adBottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Both listener callbacks are empty, so the banner's load result changes nothing on this
        // screen.
        mBottomBanner.loadAd(adBottomBannerRequest);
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
        // Forwards the lifecycle to the banner so it pauses while the activity is in the
        // background; mBottomBanner is only null if the layout lacks that view.
        if (this.mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the dialog at once, so callers keep no reference. Callers pause
     * the countdown themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the "continue" button only dismiss the dialog. Neither resumes
            // the countdown; the user must tap continue on the main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities and opens C5N3E7. The interstitial is shown
                    // only when the monthly flag is false, because the nested biyearly and yearly
                    // branches are empty. isCanceled then stops any pending tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        } else {
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
}
