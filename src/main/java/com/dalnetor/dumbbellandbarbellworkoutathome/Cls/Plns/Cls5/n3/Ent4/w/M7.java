/*
 * Runs one timed exercise step of a workout: it shows the exercise name and its animated GIF,
 * counts down 20 seconds with a progress bar and a seconds label, then whistles, announces the
 * next exercise by speech and replaces itself with P15. The pause, continue, previous (P7) and
 * next (P15) buttons share the isPaused and isCanceled flags and timeRemaining. A running
 * CountDownTimer checks those flags on every 100 ms tick and cancels itself, and continuing builds
 * a new timer from timeRemaining. onStop and onStart pause and resume through the same continue
 * button. Subscription flags in MyPrfDB decide whether ads are loaded and shown, while "voz" and
 * "pito" in the default preferences switch speech and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Filled once in onCreate. Name, description, GIF asset and video are copied into final locals
     * for the detail screen, and ejercicioNext is the name spoken before moving on to P15.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. Ticks divide by duration * 10 to turn milliseconds into
     * progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick. Setting either flag makes the running timer cancel itself on its next
     * tick, not immediately. isCanceled also marks that the activity is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), separate from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        // Información de clases.
        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown halts on its next tick while
                // the class info is open.
                gifImageView.stopAnimation(); isPaused = true;
                DialogInfoClases5Nivel3Entreno4 Obj = new DialogInfoClases5Nivel3Entreno4(M7.this);
            }
        });
        // Ejercicio.
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);
        ImageView Cuadro = findViewById(R.id.image);
        Cuadro.setImageResource(R.drawable.clases_05);
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        // Implementación de los Gifs.
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On IOException the view simply stays without
            // animation and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Información del ejercicio.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView toolImage = (ImageView) findViewById(R.id.ejer7);
        toolImage.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. The countdown stays stopped on return
                // until continue is pressed.
                gifImageView.stopAnimation(); isPaused = true;
                Intent Cls = new Intent(M7.this, DetailActCls.class);
                Cls.putExtra("titulo", titulo);
                Cls.putExtra("desc", desc);
                Cls.putExtra("gif", gif);
                Cls.putExtra("video", video);
                M7.this.startActivity(Cls);
            }
        });
        // Time Display.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds of work for this step: 20, later turned into 20000 ms for the timer.
        duration = Integer.parseInt("20");
        // Bottom banner.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag. When it is true the banner is
        // hidden, and the nested biyearly and yearly checks set the same GONE. When it is false
        // the banner is loaded, whatever the other two flags hold.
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
        // Action buttons.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags first, so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancels any earlier instance so two timers never update the label and
                    // progress at the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If the user request to cancel or paused the
                            // CountDownTimer we will cancel the current instance.
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Put count down timer remaining time in a variable.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Update progress bar with the value in the variable.
                            progressBar.setProgress(progress);
                            // Because we use the same instance for pause and resume feature.
                            // So put the countdown remaining time in a global variable.
                            // Then we can use it later.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String countText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate. That is before any tap can
                    // reach this listener.
                    ttsManager.initQueue(countText);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String countText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(countText);
                }
                // The flag is set after the speech is queued. The timer cancels itself on its next
                // tick, and timeRemaining keeps the last shown value for continue.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot also
                // fire onCountdownFinish and open P15 after this screen has gone to P7.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String countText = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by this exercise's own name before going back
                    // to P7.
                    String next = ejercicioName; countText = countText + next;
                    ttsManager.initQueue(countText);
                }
                Intent exercise = new Intent(M7.this, P7.class);
                M7.this.startActivity(exercise);
                // Zero animations make the swap to the previous step look like an in-place change.
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as finishing the countdown early, except that no whistle is played.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String countText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext; countText = countText + next;
                    ttsManager.initQueue(countText);
                }
                Intent exercise = new Intent(M7.this, P15.class);
                M7.this.startActivity(exercise);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object also shows it. isPaused is set afterwards and stays
                // true after the dialog is dismissed.
                M7.DialogCerrarRutina Obj = new M7.DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser and pauses the workout
                // first.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Progress bar.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so it fills and drains from the opposite end.
        progressBar.setRotation(180);
        // Text view.
        textView = (TextView) findViewById(R.id.timer);
        // Text to speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /**
         * countDownInterval defines the time relation between events when
         * onTick method called during countdown.
         * So when countDownInterval is 1000 milliseconds,
         * onTick method will be called every second.
         */
        long duration = this.duration * 1000;
        long countDownInterval = 100;
        // First countdown, started right away. It uses the same tick logic as the continue button.
        countDownTimer = new CountDownTimer(duration, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // M7.this.duration is needed here because the enclosing local named duration
                    // holds milliseconds.
                    int progress = (int) (millisUntilFinished / (M7.this.duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // AdMob.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial closes, another one is requested, so a loaded ad is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial while the exercise runs, so it can be shown when the user
        // leaves through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs after onCreate on first launch. resumeOnStart is then false, so only the GIF
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, which restarts the timer from timeRemaining and may
            // speak the resume text.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. One that was already paused or
        // cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not be handled
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close-routine dialog and pauses the
        // countdown.
        M7.DialogCerrarRutina Obj = new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation(); isPaused = true;
    }
    private void onCountdownFinish() {
        // The last tick can leave a value above zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // Both sound options default to true when the key was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String countText = getResources().getString(R.string.pausa);
            String next = ejercicioNext; countText = countText + next;
            ttsManager.initQueue(countText);
        }
        Intent exercise = new Intent(M7.this, P15.class);
        M7.this.startActivity(exercise);
        M7.this.overridePendingTransition(0, 0);
        // Finishing removes this step from the back stack, so going back from P15 does not return
        // to a finished countdown.
        M7.this.finish();
    }
    private void setUpBottomBanner() {
        // The banner request adds a fixed device id through addTestDevice before loading.
        String deviceId = "TEST_DEVICE_ID_PLACEHOLDER";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no extra action.
        mBottomBanner.setAdListener(new AdListener(){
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
            // Forwards the activity lifecycle to the AdView, so the banner pauses, resumes and is
            // released with the screen.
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
        String deviceId = "TEST_DEVICE_ID_PLACEHOLDER";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        // Each call starts a fresh load into the same InterstitialAd instance.
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Its constructor builds, wires and shows the confirmation dialog, so creating the object is
     * all callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog confirmDialog = new Dialog(context);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitar titulo
            // Tapping outside the dialog or pressing back dismisses it, like the close and
            // continue buttons. In all three cases isPaused stays as the caller set it.
            confirmDialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT); // Color transparente
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            confirmDialog.getWindow().setBackgroundDrawable(colorDrawable);
            confirmDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) confirmDialog.findViewById(R.id.buttonCerrar); // Citar Vista.
            Button buttonSalir = (Button) confirmDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) confirmDialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() { // Cerrar.
                @Override
                public void onClick(View v) { confirmDialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() { // Cerrar Todo.
                @Override
                public void onClick(View v) {
                    // Returns to the C5N3E4 screen before deciding whether to show an ad.
                    M7.this.startActivity(new Intent(getApplicationContext(), C5N3E4.class));
                    // As with the banner, only the monthly flag matters. The interstitial is shown
                    // only when that flag is false, and the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The timer is flagged, so the countdown stops instead of moving to the next
                    // exercise, and the activity is finished.
                    isCanceled = true;
                    confirmDialog.dismiss();
                    // Finishing after dismissing the dialog keeps it from outliving the activity.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { // Continuar trabajando.
                @Override
                public void onClick(View v) { confirmDialog.dismiss(); }
            });
            confirmDialog.show();
        }
    }
}
