/*
 * Runs one timed exercise step. It shows the exercise gif, counts 40 seconds down on a label and a
 * progress bar, and when time runs out it plays a whistle and speaks the exercise name, each only
 * if enabled in the default preferences, then moves on to M2. Pause, info, share, close and back
 * all set isPaused, and the running timer cancels itself on its next tick. Only the continuar
 * button builds a fresh timer, starting from timeRemaining. onStop pauses a running countdown and
 * raises resumeOnStart, so onStart can resume it by clicking continuar. The arrows jump to M1 or
 * M2 at once, and the exit dialog leaves for Clase6Nivel1Entreno23, showing an interstitial unless
 * the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, a different store from PREF_FILE, read for the "pito" and "voz"
     * switches; both count as on when never set.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 40 in onCreate; also the base of the progress divisor in
     * both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the countdown, including onStop; each tick checks it, and
     * only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (the arrows or the dialog's exit button), so a tick
     * cancels the timer and onStop skips the resume path.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; continuar builds its new timer from this
     * value, and it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised only by onStop when it interrupts a running countdown; consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    /**
     * Preferences file holding one boolean per subscription id, read and written by the helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioDesc;
    private GifImageView gifImageView;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context gives the same store from any
        // activity.
        return getApplicationContext().getSharedPreferences(P2.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P2.PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String result){
        // An id that was never saved reads as false, so ads stay on until true is stored under
        // that id.
        return getPreferenceObject().getBoolean(result, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionId, boolean isAvailable){
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(subscriptionId, isAvailable).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // gifImageView is assigned further down, but the listeners only read it at click time,
        // after onCreate has finished.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means the countdown stays stopped after the dialog closes, until
                // continuar is pressed.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P2.this);
            }
        });

        // ejercicio0Name is only announced by the left arrow; ejercicioName is the title and the
        // name spoken on finish and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name read for the gif below and forwarded to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides ejer11 to ejer15 in the layout; ejer8 to ejer10 are left as the layout defines
        // them.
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

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif asset is read into memory; if it cannot be opened, the empty catch
            // leaves the view without animation and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // Copies captured by the info listener, holding the values set just above.
        final String finalticulo = ejercicioName;
        final String finalName = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before leaving means onStop sees isPaused and schedules no automatic
                // resume when the user comes back.
                Intent f = new Intent(P2.this, DetailActCls.class);
                f.putExtra("titulo", finalticulo);
                f.putExtra("desc", finalName);
                f.putExtra("gif", finalGif);
                f.putExtra("video", finalVideo);
                startActivity(f);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; when it is true the banner stays
        // hidden whatever the biyearly and yearly flags hold.
        boolean isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isAdRemoved == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isAdRemoved1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isAdRemoved1 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isAdRemoved2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isAdRemoved2 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo1 = "40";
        // 40 seconds, turned into 40000 ms for the timer below.
        duration = Integer.parseInt(tiempo1);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn draws the bar's fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic 40 * 1000 = 40000, widened to long; ticks are requested every 100 ms.
        long tiempo = duration * 1000;
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving set these flags, and the timer calls cancel() on itself at
                // its next tick, up to 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors: 39950 ms shows 39, and the label reads 0 through
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on running ticks, so a paused timer keeps the value from its last
                    // running tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                boolean sound = sharedPref.getBoolean("pito", true);
                if (sound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent f = new Intent(P2.this, M2.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the arrows, which call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only opens the exit dialog; both actions that follow run before any dialog click
                // can be handled.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing here also keeps onStop from scheduling a resume while the share chooser
                // is open.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean voz2 = sharedPref.getBoolean("voz", true);
                if (voz2) {
                    // Announces the resume phrase from sn_weiter when voice is on.
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from the saved remaining
                // time. Both flags are cleared first, so the new timer does not cancel itself on
                // its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still divides by the
                // full 40 seconds, so resuming at 12000 ms shows 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    public void onFinish() {
                        boolean sound = sharedPref.getBoolean("pito", true);
                        if (sound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent f = new Intent(P2.this, M2.class);
                        startActivity(f);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer notices on its next tick and cancels
                // itself.
                isPaused = true;
                boolean voz1 = sharedPref.getBoolean("voz", true);
                if (voz1) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the still-running timer on its next tick and keep onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Opens M1 with no transition animation and finishes only this activity.
                Intent f = new Intent(P2.this, M1.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Moves on to M2 like a finished countdown, but without the whistle and with
                // finish instead of finishAffinity.
                Intent f = new Intent(P2.this, M2.class);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is prepared on every start of the screen; the exit dialog decides
        // whether it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested each time one closes, so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Builds, wires and shows the exit confirmation inside its constructor; callers only create
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a touch outside dismisses it like the close icon
            // does.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses; the countdown stays paused until continuar on the screen is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes this activity and those below it with the same affinity, then opens
                    // Clase6Nivel1Entreno23.
                    P2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown, and the biyearly and yearly reads change nothing.
                    boolean isAdRemoved = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isAdRemoved == true) {
                        boolean isAdRemoved1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isAdRemoved1 == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Together with the isPaused already set by the caller, this keeps onStop from
                    // scheduling a resume as the screen goes away.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click, so one stop leads to at most one automatic resume.
            resumeOnStart = false;
            // Reuses continuar's handler: flags cleared, old timer cancelled, a new timer from
            // timeRemaining, and the resume phrase spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user paused, or a screen being left, is
        // untouched and stays that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no tick may arrive once the activity is stopped.
            countDownTimer.cancel();
        }
        // A running countdown is paused above and resumes in onStart; the gif stops here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a fresh request; the listener above calls this again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Only called when the monthly flag is false; the listener's callbacks do nothing.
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
        // Forwards lifecycle to the banner even when it was hidden by a subscription and never
        // loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused with the activity and resumed in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
