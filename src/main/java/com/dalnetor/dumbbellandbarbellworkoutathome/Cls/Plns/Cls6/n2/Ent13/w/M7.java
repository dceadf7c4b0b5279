/*
 * Runs one timed exercise screen: it shows an animated exercise GIF loaded from assets, counts
 * down a fixed duration with a text readout and a progress bar, then moves to the next screen. The
 * countdown runs on CountDownTimer instances that share the isPaused, isCanceled and timeRemaining
 * fields with the click handlers and lifecycle methods. Handlers only set flags, and the running
 * timer cancels itself on its next tick. Resume builds a new timer from timeRemaining, and
 * onStop/onStart save and restore a running countdown through resumeOnStart. Voice prompts
 * (TTSManager) and a whistle (SoundPool) are gated by the default preferences "voz" and "pito".
 * Banner and interstitial ads are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" and "pito" switches; both count as on when
     * the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate; the click handlers that use it can only
     * fire after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full exercise length in seconds, set to 20 in onCreate; the first timer runs duration*1000
     * ms and the progress formula divides by duration*10.
     */
    private int duration;
    /**
     * Pausing cancels no timer directly. Each tick reads isPaused and isCanceled and cancels
     * itself, so a stop takes effect on the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving (previous, next or exit); unlike isPaused alone, it also
     * stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in ms; the resume handler starts its new timer
     * from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, and consumed by onStart to restart it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Exercise texts chosen in onCreate; ejercicioNext is what gets announced before moving to the
     * next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Absent keys read as false, so a device with no stored purchase is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotating the device does not recreate the activity and restart
        // the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this on its next tick and cancels itself; the countdown
                // stays stopped until the resume button is pressed.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno13 dialogInfoClases = new DialogInfoClases6Nivel2Entreno13(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view shows no
        // animation; the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicioImageView = (ImageView) findViewById(R.id.ejer7);  ejercicioImageView.setImageResource(R.drawable.ic_tool_8);LinearLayout infoLinearLayout = (LinearLayout) findViewById(R.id.info);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs for the detail screen, no
                // resumeOnStart is set, and the user resumes by hand on return.
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String number = "20";
        // Parsing the constant gives 20 seconds.
        duration = Integer.parseInt(number);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides: when it is true the banner is hidden and the nested
            // checks set the same GONE state; when it is false the banner is loaded.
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

        ImageView continuarLinearLayout = (ImageView) findViewById(R.id.continuar);
        continuarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started on every resume. The previous one is cancelled first, so
                // only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 12,340 ms remaining, the new timer counts down 12,340 ms in
                // 100 ms ticks, and the readout and bar continue from 12 and 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same formula as the initial timer, so a resumed countdown continues
                            // the bar where it stopped.
                            progressBar.setProgress(progress);
                            // Saved only while running, so after a pause this holds the last value
                            // shown, which is where resume picks up.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The resume prompt is spoken only when voice prompts are on, and the key defaults
                // to true.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause only sets the flag. The running timer notices on its next tick, cancels itself,
        // and leaves timeRemaining at the last tick's value.
        ImageView pausaLinearLayout = (ImageView) findViewById(R.id.pausa); pausaLinearLayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); if (sharedPref.getBoolean("voz", true)) { String pausar = getResources().getString(R.string.sn_pause); ttsManager.initQueue(pausar); } isPaused = true; }});

        ImageView leftLinearLayout = (ImageView) findViewById(R.id.left);
        leftLinearLayout.setOnClickListener(new View.OnClickListener() {@Override public void onClick (View v){
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio7 = ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjercicio7);
                }

                // Opens P7 with no transition animation and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightLinearLayout = (ImageView) findViewById(R.id.right);
        rightLinearLayout.setOnClickListener(new View.OnClickListener() {@Override public void onClick (View v){
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Announces the next exercise's name, the same announcement onCountdownFinish
                    // makes.
                    String nombreEjercicio7 = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjercicio7);
                }

                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 s × 1000 gives 20,000 ms.
        long millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 19,950 ms shows 19 and the readout shows 0
                    // throughout the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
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
        // The countdown starts as soon as the screen is created, without waiting for a button.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh ad is requested after each close, so a later show has one loading or ready.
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
        // The animation restarts whenever the activity becomes visible, even while the countdown
        // is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its handler: it clears the flags, starts a timer
            // from timeRemaining, and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is saved; paused or finishing screens are left
        // as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick updates timeRemaining
            // after this point.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses and opens the close dialog, whose
        // exit button finishes the activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from onFinish of either timer. Plays the whistle if "pito" is on, announces the next
     * exercise if "voz" is on, then opens P15 and finishes, as the next button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjercicio7 = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjercicio7);
        }
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests made from the device matching DEVICE_ID receive test ads.
        final AdRequest adRequest = new AdRequest.Builder()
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
        if (mBottomBanner != null) {
            // Lifecycle calls are forwarded to the banner view even when it is hidden.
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
     * Builds and shows the exit confirmation dialog from its constructor; creating an instance is
     * all callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens Clase6Nivel2Entreno13, shows the interstitial when the monthly flag is
                    // false, marks the screen canceled and finishes it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from scheduling a resume as the activity goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called at startup and after each interstitial close; it uses the same test-device request as
     * the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
