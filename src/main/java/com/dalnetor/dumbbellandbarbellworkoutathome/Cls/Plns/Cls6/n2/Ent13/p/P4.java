/*
 * Runs one timed step of a workout sequence: a 10-second countdown, shown as whole seconds and a
 * progress bar, while an exercise GIF loops. When the countdown ends, a whistle and the spoken
 * exercise name may play, and the screen moves on to M4. The pause, continue, left (M3) and right
 * (M4) controls share the isPaused, isCanceled and timeRemaining fields with the timer callbacks.
 * A pause only raises a flag, the running timer cancels itself on its next tick, and continue
 * builds a fresh timer from timeRemaining. Subscription flags in a private preferences file decide
 * whether the banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    // Publicidad
    private AdView mBottomBanner;
    /**
     * Shown only when the user leaves through the close dialog without the monthly flag; its
     * listener loads a new ad after each close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Filled once in onCreate from the same string resource; ejercicio0Name is spoken when going
     * left, ejercicioName when going right or when the countdown ends.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicio0Name,ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor in the progress formula, so a resumed,
     * shorter timer still draws the bar on the full-length scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, close, share and back actions, and cleared only by the
     * continue handler; any running timer cancels itself on the tick after it becomes true.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's exit button; only the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran unpaused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 passed below is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Added as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and start the countdown again from 10.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and raising the pause flag halts the countdown at its next tick
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                // Dialog
                DialogInfoClases6Nivel2Entreno13 dialogInfoClase = new DialogInfoClases6Nivel2Entreno13(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file read just below; if it cannot be opened, the IOException is swallowed and the
        // countdown runs with an empty GIF view.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView ejercicioNameText = (TextView) findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array.
            byte[] arrayByte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(arrayByte);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Icon list subrutina
        ImageView iconList = (ImageView) findViewById(R.id.ejer4);
        iconList.setImageResource(R.drawable.ic_ejercicios);
        iconList.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView find_imageview = (ImageView) findViewById(R.id.image);
        find_imageview.setImageResource(R.drawable.clases_06);

        // Info
        LinearLayout info_image = (LinearLayout) findViewById(R.id.info);
        // These final locals snapshot the exercise strings now for the click listener that opens
        // the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        info_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The pause flag stays set, so onStop will not schedule a resume; on return the
                // countdown remains stopped until continue is pressed.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Publicidad Banner Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; every branch under it ends
        // with the banner hidden.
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

        TextView textoEj = (TextView) findViewById(R.id.textPausa);
        textoEj.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 10 seconds; the preferences read above are not consulted for it.
        String value = "10";
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer runs for duration*1000 = 10000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Use milliseconds as unit for timer
            @Override
            public void onTick(long millisUntilFinished) {
                // Displays timer value on textView
                if (!isPaused && !isCanceled) {
                    // Example: with 7500 ms left the text shows 7500/1000 = 7 and the bar gets
                    // 7500/(10*10) = 75, so it runs from 100 down toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Update timeRemaining here
                    timeRemaining = millisUntilFinished;
                } else {
                    // If timer is paused or canceled, cancel the CountDownTimer
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M4 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {

                // Constructing the dialog builds and shows it; the pause flag then stops the
                // countdown at its next tick.
                new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        }));

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing before the chooser opens means onStop records no resume, so the
                // countdown stays stopped after sharing.
                gifImageView.stopAnimation();
                isPaused = true;

                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        }));

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase when voice prompts are enabled, including the resume
                // that onStart triggers.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and builds a fresh one from the last saved
                // remaining time. Its bar still uses duration as the divisor, so the bar picks up
                // where it stopped.
                long l = timeRemaining;
                // Cancelling first keeps two timers from ticking at once, since both would write
                // timeRemaining and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a pause at 4300 ms left starts a 4300 ms timer whose first tick shows 4
                // and sets the bar to 43.
                countDownTimer = new CountDownTimer(l, 100) {
                    // Use milliseconds as unit for timer
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Displays timer value on textView
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            // Update timeRemaining here
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If timer is paused or canceled, cancel the CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        // Same completion path as the first timer: optional whistle and voice,
                        // then on to M4 with the affinity cleared.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is raised; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at its last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any tick that arrives before the activity is gone
                // cancel the timer instead of updating views.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the countdown's end, so only this activity is removed
                // when moving left or right.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle, and a countdown paused by onStop resumes
        // here; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's own handler, so the timer is rebuilt
            // from timeRemaining and the resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for its next tick, so it cannot
            // finish and start M4 in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog rather than leaving, and pauses the countdown while the
        // dialog is shown.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss it, the same as the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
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
                    // The affinity is cleared before the class screen is started; the new activity
                    // still launches from the finishing one.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Raising isCanceled makes any timer still ticking cancel itself before the
                    // activity goes away.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; it restarts only through the
                    // continue control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after every interstitial closes, so a newly loaded ad is
     * ready for the next exit.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner loads only when setUpBottomBanner is called, which happens only for users
        // without the monthly flag; its listener callbacks do nothing.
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
        // The banner's pause, resume and destroy follow the activity's lifecycle; the null check
        // guards these calls when no banner was found in the layout.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }

}
