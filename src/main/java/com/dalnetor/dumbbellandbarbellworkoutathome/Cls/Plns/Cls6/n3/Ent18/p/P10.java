/*
 * Runs one timed exercise step of a workout: it shows the exercise's GIF and title, then counts
 * down 40 seconds on a progress bar and a text label. When the count ends, it plays a whistle and
 * speaks depending on preferences, then moves to the next step. The isPaused and isCanceled flags
 * are shared by the timer, the buttons and the lifecycle methods. Any view that pauses sets
 * isPaused, the running timer cancels itself on its next tick, and "continuar" builds a new timer
 * from timeRemaining. Ads are shown unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding subscription flags. It is separate from the
     * default shared preferences, which hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the same named preferences instance.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been saved, so a user with no stored flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    String ejercicioName;
    /**
     * Name spoken when the user steps back to the previous exercise with the left arrow.
     */
    String ejercicio0Name;
    String ejercicioGif;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioDesc;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is used for the millisecond total and as the base for the
     * progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; "continuar" restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Opening the routine info dialog pauses both the GIF and the countdown. Closing the
        // dialog does not resume them; the user has to press "continuar".
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno18 dialog = new DialogInfoClases6Nivel3Entreno18(P10.this);
            }
        });



        this.ejercicio0Name = getResources().getString(R.string.z78);
        this.ejercicioName = getResources().getString(R.string.z38);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z38);
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo= "8XToAM3I8YE";


        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the exercise GIF from assets. If it cannot be read, the IOException is
            // swallowed and the view stays blank, while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }
        catch (IOException ex) {
        }

        ImageView pic10 = (ImageView) findViewById(R.id.ejer10);
        // SRC_IN tints the icon's opaque pixels red, marking step 10 in the row of exercise
        // markers.
        pic10.setImageResource(R.drawable.ic_ejercicios);
        int colorRed1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        pic10.setColorFilter(colorRed1, PorterDuff.Mode.SRC_IN);

        ImageView imPic = (ImageView)findViewById(R.id.image);
        imPic.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives its data through these four extra keys, so the names must
                // match what that activity reads.
                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true, the banner is hidden and never
        // loaded. The nested checks only set the same visibility again, and any other case loads
        // the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" toggles are read from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually empty toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 gives 40000 ms. The multiplication is done in int before widening, which is
        // fine for this size.
        long durationL = duration * 1000;

        // Ticks every 100 ms. Each active tick updates the label, the bar and timeRemaining; a
        // tick that sees a pause or cancel stops the timer instead.
        countDownTimer = new CountDownTimer(durationL, 100) { // Update interval is 100 milliseconds
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms left shows "39", and the label reads
                    // "0" during the final second.
                    textView.setText("" + (millisUntilFinished / 1000)); // Convert milliseconds to seconds
                    // Dividing by duration*10 (400 here) maps milliseconds to a 0–100 percent:
                    // 40000 gives 100, and 20000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not cancel the timer directly; the next tick, at most 100 ms
                    // later, cancels it here.
                    this.cancel(); // Cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                // Both toggles default to true when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                // finishAffinity clears this task's activities, so M10 starts as the only
                // remaining screen, without an animation.
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView closeBtn = (ImageView) findViewById(R.id.buttonClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown; dismissing the dialog
                // leaves the timer paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing pauses the GIF and the timer before handing plain text to the system
                    // chooser.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }

        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces resumption by voice when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. The old timer is cancelled first so that
                // two timers never tick at the same time.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress still divides by the full duration, so the bar continues from where
                // it stopped: a restart at 20000 ms shows 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) { // Update interval is 100 millisecond
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000)); // Convert milliseconds to seconds
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    // Ends the step the same way as the first timer's onFinish, moving on to M10.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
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

                // The spoken pause cue is optional; the timer stops on its next tick because
                // isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        ImageView ejer9 = (ImageView) findViewById(R.id.left);
        ejer9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any running timer before the move to M9. finish()
                // closes only this activity, unlike finishAffinity on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips straight to M10 and speaks this step's exercise name, the same announcement made
        // when the countdown finishes.
        ImageView ejer11 = (ImageView) findViewById(R.id.right);
        ejer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded ahead of time and shown only when the user confirms exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested each time one is closed, so a loaded ad is ready for the next
        // exit.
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
        // The GIF is restarted on every start, including after the info or share screens return.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler to rebuild the timer from timeRemaining, which also
            // speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override

    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume; a timer the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Exit-confirmation dialog. buttonSalir ends the routine; buttonContinuar only dismisses the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView tvInstaClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            tvInstaClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Confirming exit closes all of this task's activities, restarts the routine overview,
            // and shows the interstitial unless the monthly flag is true.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //Subscribe NO ADS
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the step canceled stops any tick that arrives before the activity is
                    // torn down.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request with the test device id and starts loading an interstitial; the result
     * arrives asynchronously.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly flag is false; the listener callbacks are left empty.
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

        // The banner is null-checked before forwarding lifecycle calls to it, because findViewById
        // may not have found it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner stops its ad activity while the screen is not in the foreground.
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
}
