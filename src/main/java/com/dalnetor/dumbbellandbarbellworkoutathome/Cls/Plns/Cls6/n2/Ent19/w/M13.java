/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an equipment
 * icon and a looping GIF read from assets, then counts 35 seconds down on a dial and a seconds
 * label. A 100 ms CountDownTimer cancels itself once the shared isPaused or isCanceled flag is
 * set, and resuming builds a fresh timer from timeRemaining, the last value a tick recorded. When
 * the countdown ends, or the right arrow is pressed, the screen opens P14 and finishes; the left
 * arrow opens P13. Spoken cues and a whistle follow the "voz" and "pito" preferences, and ads are
 * skipped when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The lifecycle keeps the countdown consistent: onStop halts a running timer, and onStart resumes
 * it by clicking the continue button.
 */
public class M13 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The default preference store, read only for the "voz" and "pito" switches. Subscription
     * flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The initial timer length, the seconds label and the dial scale
     * all derive from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; every tick checks it and cancels
     * the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it starts at 0 and is the length used when
     * the countdown resumes.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Named store holding one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the store is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String product) {
        // An id never written reads as false, so a device with no recorded purchase is treated as
        // unsubscribed and sees ads.
        return getPreferenceObject().getBoolean(product, false);
    }

    public void saveSubscribeItemValueToPref(String product, boolean flag) {
        // commit writes synchronously before returning, so a read made straight afterwards sees
        // the new flag.
        getPreferenceEditObject().putBoolean(product, flag).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and pauses the countdown before the info dialog opens; the timer
                // stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo= "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);


        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_06);

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole GIF from assets into memory because GifImageView takes raw bytes; a
            // read failure leaves the view empty.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView equipment = (ImageView) findViewById(R.id.ejer13);
        equipment.setImageResource(R.drawable.ic_tool_8);



        LinearLayout btninfo = (LinearLayout) findViewById(R.id.info);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF asset name and video id to the detail screen,
                // with the countdown paused while it is shown.
                Intent btninfo = new Intent(M13.this, DetailActCls.class);
                btninfo.putExtra("titulo", title);
                btninfo.putExtra("desc", desc );
                btninfo.putExtra("gif", gif);
                btninfo.putExtra("video", video);

                startActivity(btninfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Check purchase item value and set bottom banner visibility
        boolean boolValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Banner visibility depends on the monthly flag: true hides it, false loads a banner ad
        // through setUpBottomBanner.
        if (boolValue == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (boolValue == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (boolValue == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();

        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time. If no tick has run yet, this is 0
                // and the new timer ends almost at once.
                long remainingTime = timeRemaining;

                // Resume the countdown from the time left when it was paused
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick against the same label and
                    // dial.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (M13.this.isPaused || M13.this.isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // The dial runs from 100 down to 0. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int dialRotation = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(dialRotation);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume when voice cues are on, which is the default when the
                // preference was never set.
                if (sharedPref.getBoolean("voz", true)==true) {

                    String saying = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saying);

                }


            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String saying = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saying);
                }

                // The running timer is not cancelled here; its next tick sees the flag and cancels
                // itself, so timeRemaining keeps the value from the previous tick.
                isPaused = true;
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer stops on its next tick and onStop does not
                // arm an automatic resume after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String saying = getResources().getString(R.string.pausa) +  ejercicioName;;
                    ttsManager.initQueue(saying);
                }


                // Leaves through P13 with no transition animation, and finish removes this screen
                // from the back stack.
                Intent si = new Intent(M13.this, P13.class);
                startActivity(si);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String saying = getResources().getString(R.string.pausa) +  ejercicioNext;
                    ttsManager.initQueue(saying);
                }


                // Same destination as a finished countdown, reached early.
                Intent si = new Intent(M13.this, P14.class);
                startActivity(si);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //CERRAR ON CLICK
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the leave-or-continue dialog and pauses the countdown while it is open;
                // choosing continue there only dismisses it, so the timer stays paused until the
                // continue button is pressed.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //SHARE ON CLICK
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor."+
                        "dumbbellandbarbellworkoutathome");
                // Shares a plain-text store link through the system chooser, with the countdown
                // paused.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the dial, so the falling progress value empties it in the
        // other direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Created here, but the listeners above only run after onCreate returns, so ttsManager is
        // set before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        // 35 s becomes 35000 ms.
        long dur = duration * 1000;

        // Started only after progressBar and textView are looked up, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (M13.this.isPaused || M13.this.isCanceled) {
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    int dialRotation = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(dialRotation);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context rather than the activity.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so an ad can be ready for the next show.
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
        gifImageView.startAnimation();
        // Only true after onStop stopped a running countdown; clicking continue reuses its resume
        // logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so returning to the screen does
        // not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog straight away; the instance holds no state and nothing keeps
         * a reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog without leaving, like the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, then shows an interstitial only when the monthly
                    // subscription flag is false.
                    Intent salir = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(salir);

                    boolean boolValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (boolValue == true) {
                        boolValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (boolValue == true) {
                            boolValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (boolValue == true) {

                            }
                        }
                    }
                    else {

                        mInterstitialAd.show();

                    }
                    // Set before finish so onStop does not arm a resume for a screen being closed.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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
     * Runs when the timer reaches zero without being cancelled.
     */
    private void onCountdownFinish() {
        // Forces the dial empty, since the last tick may have drawn it with a small non-zero
        // value.
        progressBar.setProgress(0);

        // The whistle is on by default when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            // Announces the next exercise before moving to it.
            String saying = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(saying);

        }


        // Moves to P14 without a transition and finishes, so back does not return to this
        // completed exercise.
        Intent si = new Intent(M13.this, P14.class);
        startActivity(si);
        overridePendingTransition(0,0);
        M13.this.finish();

    }

    private void setUpBottomBanner() {
        // Initiate ad request

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads a banner request tagged with the DEVICE_ID test device; the listener callbacks are
        // empty.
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
        // Forwards lifecycle events to the banner. The null check covers a screen where
        // findViewById found no banner.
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
    // Get interstitial ad request
    private void requestNewInterstitial() {
        // Built the same way as the banner request and used both at startup and after each
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
