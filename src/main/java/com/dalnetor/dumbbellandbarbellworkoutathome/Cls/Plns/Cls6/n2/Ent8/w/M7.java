/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, an animated
 * image from the assets and a 25-second countdown, then opens the next screen P15 when the time
 * runs out. The countdown state lives in isPaused, isCanceled and timeRemaining; every tick checks
 * the two flags and cancels itself once either is set, and the resume button builds a new timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and resume it afterwards. Voice prompts and a whistle depend on the "voz" and
 * "pito" settings, and ads show only while the monthly subscription flag stored in PREF_FILE is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 opens the file in private mode, readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @SuppressWarnings("Convert2Lambda")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused, so the countdown cancels itself at its next tick
        // while the info dialog is open.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno8 dialogInfoMundialClases6Nivel2Entreno8 = new DialogInfoClases6Nivel2Entreno8(M7.this);
            }
        });

        // Texts and asset names for this screen; ejercicioNext names the exercise on P15 and is
        // spoken when the screen moves on.
        ejercicioName = M7.this.getResources().getString(R.string.z102);
        ejercicioDesc = M7.this.getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = M7.this.getResources().getString(R.string.z37);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; if the asset can't be
        // opened, the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies captured by the click listener below, holding the values the fields have at
        // this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ej7 = (ImageView) findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens the detail screen. Because isPaused is already true when onStop runs,
        // resumeOnStart stays false, and the countdown does not resume on return until the user
        // presses the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentInfo = new Intent(M7.this, DetailActCls.class);
                intentInfo.putExtra("titulo", titu);
                intentInfo.putExtra("desc", des);
                intentInfo.putExtra("gif", g);
                intentInfo.putExtra("video", v);
                startActivity(intentInfo);
            }
        });

        // Hides the images ejer9 to ejer15 of the layout on this screen.
        ImageView ej9 = (ImageView) findViewById(R.id.ejer9);
        ej9.setVisibility(View.GONE);
        ImageView ej10 = (ImageView) findViewById(R.id.ejer10);
        ej10.setVisibility(View.GONE);
        ImageView ej11 = (ImageView) findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = (ImageView) findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = (ImageView) findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = (ImageView) findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = (ImageView) findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the countdown in seconds; later steps multiply it by 1000 for milliseconds and
        // by 10 for the progress divisor.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false; otherwise it is hidden whatever
        // the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining. Any earlier timer is cancelled first, so two timers never
        // tick together, and both flags are cleared so the new timer's ticks are not cancelled at
        // once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisInFuture) {
                        // A pause or a cancel set during the run stops the timer at the next tick,
                        // at most 100 ms later, without updating timeRemaining.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisInFuture / 1000));
                            // Same progress formula as the first timer: 12500 ms left with
                            // duration 25 gives 12500 / 250 = 50.
                            int progress = (int) (millisInFuture / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisInFuture;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // A missing "voz" setting counts as on, so the spoken prompt plays by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself at its next tick
                // and leaves timeRemaining at the last value it showed.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that still arrives cancel the timer instead of
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_prev_ex = M7.this.getResources().getString(R.string.pausa);
                    String sn_ejercicioName = M7.this.ejercicioName;
                    ttsManager.initQueue(sn_prev_ex + sn_ejercicioName);
                }
                // Goes to P7 without a transition animation and finishes this screen, so going
                // back will not return here.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next_ex = M7.this.getResources().getString(R.string.pausa);
                    String sn_ejercicioNext = M7.this.ejercicioNext;
                    ttsManager.initQueue(sn_next_ex + sn_ejercicioNext);
                }
                // Goes to P15, the same screen onCountdownFinish opens, so skipping forward
                // matches letting the time run out.
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog object shows it at once; the countdown is paused, and
                // closing the dialog with its continue button does not restart it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and animation before opening the system share chooser with
                // a plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the other end as the value counts down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the countdown starts, because tick-finish and button handlers call
        // ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 s * 1000 = 25000 ms; ticks every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisInFuture) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 24999 ms left shows 24.
                    textView.setText(String.valueOf(millisInFuture / 1000));
                    // Progress is milliseconds divided by duration * 10, so it starts at 25000 /
                    // 250 = 100 and falls toward 0.
                    int progress = (int) (millisInFuture / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisInFuture;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested, so a later show call has a fresh
        // ad to load from.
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
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer when its time runs out; it zeroes the bar, plays the whistle and the
     * voice prompt when their settings are on or unset, then replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_next_ex = M7.this.getResources().getString(R.string.pausa);
            String sn_ejercicioNext = M7.this.ejercicioNext;
            ttsManager.initQueue(sn_next_ex + sn_ejercicioNext);
        }

        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequestBottom);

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
     * Exit confirmation dialog; constructing it builds and shows the dialog, and each of its
     * buttons acts on the enclosing activity.
     */
    private class DialogCerrarRutina {
        @SuppressWarnings("Convert2Lambda")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons.
            dialog.setCancelable(true);
            // The transparent background lets the rounded shape of the layout show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Clears this task's activity stack and starts the workout screen
                // Clase6Nivel2Entreno8 again. The interstitial shows only when the monthly flag is
                // false.
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class);
                    startActivity(intent);
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown as cancelled so onStop does not schedule it to resume.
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

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, like the banner request.
        AdRequest AdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(AdRequest);
    }

}
