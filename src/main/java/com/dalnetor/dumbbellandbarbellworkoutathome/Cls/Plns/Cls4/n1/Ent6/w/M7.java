/*
 * Runs one timed exercise screen: it loops the exercise GIF from assets, counts 40 seconds down in
 * a seconds label and a progress bar, and when it reaches zero it whistles, announces the next
 * exercise by speech and replaces itself with P8. Both timers read the shared isPaused and
 * isCanceled flags on each tick and cancel themselves when either is set. timeRemaining keeps the
 * last ticked remainder, so the continue button can start a fresh timer from there. Left and right
 * buttons leave early for P7 or P8, and the close button and the back key open a dialog that can
 * end the routine. onStop pauses a running countdown and onStart resumes it by clicking continue
 * in code, while subscription flags in the MyPrfDB preferences decide whether the banner loads and
 * whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. This store holds the subscription flags and is separate from the
     * default preferences in sharedPref, which hold the speech and whistle switches.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    /**
     * Returns false for any item never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) { return getPreferenceObject().getBoolean(item, false); }
    /**
     * commit writes synchronously and returns only after the value is written, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) { getPreferenceEditObject().putBoolean(item, value).commit(); }

    /**
     * Default preferences, read for the voz switch that gates speech and the pito switch that
     * gates the whistle; both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The timers run for duration * 1000 ms and divide by duration *
     * 10 to get a percentage.
     */
    private int duration;
    /**
     * Set by the pause, info, close, share, back and navigation actions. A running timer sees it
     * on its next 100 ms tick and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, or exiting the routine). Like isPaused it
     * makes a running timer cancel itself, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining time in ms, written only by unpaused ticks; continue restarts from it. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stopped a running countdown, so onStart resumes that case and not
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Title, description, asset GIF name and video id, set in onCreate and passed to the detail
     * screen; ejercicioNext is the title spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Added as a test device to both ad requests, the banner's and the interstitial's.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and again after each close, and shown only from the exit button of the
     * close dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity; a recreation would
        // run onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer cancels itself on its next tick and resumes
                // only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(M7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        ejercicioNext = getResources().getString(R.string.z37);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array for GifImageView. If the asset cannot be opened,
        // no animation is set and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the anonymous listener below, which can only capture final locals.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        ImageView ejercicioTitle = findViewById(R.id.ejer7);
        ejercicioTitle.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown the same way the pause button
                // does, but without speech.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intencion = new Intent(M7.this, DetailActCls.class);
                intencion.putExtra("titulo",finalEjercicioName);
                intencion.putExtra("desc",finalEjercicioDesc);
                intencion.putExtra("gif",finalEjercicioGif);
                intencion.putExtra("video",finalEjercicioVideo);
                startActivity(intencion);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds (40000 ms).
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared first so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the stored remainder with a new timer, after cancelling the previous
                // one.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself here without touching
                        // timeRemaining, so the remainder stays at the last unpaused tick.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer: the divisor is 400, so 20000 ms
                            // left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume phrase only when the voz preference is on, which is its
                // default.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String theLetter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theLetter);
                }
            }
        });

        ImageView pausarClase = findViewById(R.id.pausa);
        pausarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the pause when voz is on. The timer stops on its next tick, once it
                // sees isPaused.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String theLetter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theLetter);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume after this activity is left.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // The announcement is the pausa string followed by this exercise's own name.
                    String theLetter = getResources().getString(R.string.pausa);
                    String theText = ejercicioName;
                    ttsManager.initQueue(theLetter + theText);
                }
                // Opens P7 with no transition animation and finishes, so this screen is not kept
                // on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                M7.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String theLetter = getResources().getString(R.string.pausa);
                    // Announces the next exercise's title and opens P8, the same words and target
                    // as when the countdown finishes.
                    String theText = ejercicioNext;
                    ttsManager.initQueue(theLetter + theText);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                M7.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself. Pausing here keeps the timer stopped after
                // the dialog closes, until continue is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown stopped while the share chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as progress falls from 100 to 0 the bar drains in the opposite
        // direction from its normal fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M7.this);
        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage: with duration 40 the divisor is 400, so 40000 ms
                    // gives 100 and 10000 ms gives 25. The label's division truncates, so 39500 ms
                    // shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close the next ad is requested, so one can be ready for the next exit.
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
        // Restarts the GIF that onStop stopped. The countdown resumes only when onStop was the one
        // that paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its logic: clear both flags, start a new timer from
            // timeRemaining, and speak the resume phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is affected. cancel is called directly so no further tick runs
        // while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the end-routine dialog in its constructor, so callers create it with new
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside touch dismiss it. Like the close and continue
            // buttons, that only hides the dialog and leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeBtn = dialog.findViewById(R.id.buttonCerrar);
            Button exitBtn = dialog.findViewById(R.id.buttonSalir);
            Button contBtn = dialog.findViewById(R.id.buttonContinuar);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the routine screen C4N1E6 is started fresh.
                    M7.this.finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C4N1E6.class);
                    startActivity(i);
                    // As with the banner, only the monthly flag decides; without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled also stops any timer still ticking and keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                }
            });

            contBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from the onFinish of both timers. It clears the bar, whistles if pito is on,
     * announces the next exercise if voz is on, then opens P8 with no animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String theLetter = getResources().getString(R.string.pausa);
            String theText = ejercicioNext;
            ttsManager.initQueue(theLetter + theText);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        M7.this.overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Used only when the monthly flag is not set; the listener's callbacks do nothing.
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
        // The banner gets the activity's resume, pause and destroy calls; the null checks guard
        // against a missing banner view.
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

    private void requestNewInterstitial() {
        // Starts loading the next interstitial. It is called once from onCreate and again from
        // onAdClosed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
