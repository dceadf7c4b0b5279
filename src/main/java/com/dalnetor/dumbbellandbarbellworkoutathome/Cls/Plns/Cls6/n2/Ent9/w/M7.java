/*
 * Runs one timed exercise step of a workout. It shows a looping GIF read from the app assets and
 * counts down 40 seconds with a number and a progress bar, then opens P8 on its own. Buttons pause
 * or resume the count, jump to P7 or P8, open a detail screen, share a text, or ask to leave
 * through a confirmation dialog. Every timer tick reads the shared flags isPaused and isCanceled,
 * so pausing only sets a flag, and resuming builds a new timer from timeRemaining. Voice prompts
 * and the whistle depend on the default preferences "voz" and "pito", and the ads depend on the
 * stored subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are the only way the running timer is stopped from outside. Each
     * tick checks them and cancels its own timer when either one is set.
     */
    private boolean isPaused = false, isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. The play button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the count was still running, so that onStart resumes it. A count the user
     * paused on purpose stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. The timer uses it times 1000, and the progress formula uses it
     * times 10.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own preference file, opened in mode 0, which is separate
     * from the default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved flag gets the ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeMode) {
        return getPreferenceObject().getBoolean(subscribeMode, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeMode, boolean value) {
        // commit() writes to disk at once, so the value is stored before the method returns.
        getPreferenceEditObject().putBoolean(subscribeMode, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon stops the GIF and marks the count as paused before showing the info
        // dialog. Closing that dialog does not resume the count, so the user has to press play.
        ImageView info = (ImageView) this.findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(M7.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        // ejer11 through ejer15 are hidden on this screen, while ejer7 gets its own icon further
        // down.
        ejer11 = (ImageView) this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView texto = (TextView) this.findViewById(R.id.titulo);
        texto.setText(ejercicioName);
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view. If the read
            // fails, the screen continues with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies, so that the detail-screen listener below can capture the current exercise
        // values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer7 = (ImageView) this.findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = (LinearLayout) this.findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the same title, description, GIF and video id that
                // this step uses. The count stays paused when the user comes back.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String exerciseDuration = "40";
        // The value is parsed from a fixed string, so it is always 40 here.
        duration = Integer.parseInt(exerciseDuration);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. When it is true, every nested branch ends with
        // the banner GONE. When it is false, the banner is loaded whatever the other two flags
        // hold.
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
        ImageView play = (ImageView) this.findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining holds the value stored by the last tick that ran. For example, a
                // pause at 23,400 ms restarts the new timer at 23,400 ms rather than at 40,000 ms.
                long msec = timeRemaining;
                // Resume the countdown from the time left when paused
                if (countDownTimer != null) {
                    // Cancels any old timer, so that two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(msec, 100) {
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            // duration*10 is 400, so 40,000 ms gives progress 100, 20,000 ms gives
                            // 50 and 399 ms gives 0. The text shows whole seconds left, so 39,500
                            // ms shows 39.
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so the voice prompts play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseText);
                }
            }
        });
        ImageView pause = (ImageView) this.findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer is not cancelled here. Its next tick sees isPaused and cancels itself,
                // and timeRemaining keeps the last running value.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick. This keeps
                // onCountdownFinish from opening P8 after the jump to P7. Both jumps skip the
                // transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SetNr = getResources().getString(R.string.pausa);
                    String ejercicioName = M7.this.ejercicioName;
                    ttsManager.initQueue(SetNr + ejercicioName);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does the same as the natural end of the count, which also opens P8, but the
                // whistle is not played here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = M7.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. The count is paused at once,
                // whether or not the user then leaves.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick any app that accepts plain text. The count stays
                // paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // The progress bar and the timer text are bound before the first timer starts, because its
        // ticks write to both. The rotation makes the bar fill from the opposite side as the value
        // falls.
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners that use it are set. This works because
        // those listeners can only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long totalTime = duration * 1000;
        // The first count starts as soon as the screen is created and ticks every 100 ms. It uses
        // the same tick logic as the timer the play button builds.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft;
                } else {
                    cancel();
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
        // When an interstitial closes, the next one is requested, so a later exit can show a
        // freshly loaded ad.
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
        // onStart also runs on the first launch. At that point resumeOnStart is false, so it only
        // restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking play in code makes it go through the same path as a user resume. It
            // rebuilds the timer from timeRemaining and plays the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for resuming. The timer is cancelled
        // directly here, rather than waiting for a tick, because ticks may not reach the screen
        // while it is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same exit dialog as the close button and
        // pauses the count.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when either timer ends. It resets the bar, plays the whistle if "pito" is on (true by
     * default), and speaks the name of the next exercise if "voz" is on. It then replaces this
     * screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = M7.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request is marked as coming from a test device. The banner is loaded only when the
        // monthly flag is false.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog with back or an outside tap only dismisses it. The count stays
            // paused until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Leaving opens the Clase6Nivel2Entreno9 screen. The interstitial is shown
                    // only when the monthly flag is false, and whether it shows depends on whether
                    // an ad has finished loading.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running countdown at its next tick so it cannot call
                    // onCountdownFinish after the routine screen opens; this activity is then
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog and does not restart the count.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner receives the activity's resume, pause and destroy calls so that it follows
        // the screen's lifecycle. The null checks guard the case where the view was never found.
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
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Called once from onCreate and again each time an interstitial closes, so mInterstitialAd is
     * reloaded after every display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
