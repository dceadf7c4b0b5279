/*
 * Runs one timed exercise screen. It shows an exercise with an animated GIF loaded from assets,
 * counts down 35 seconds with a number and a progress bar, and can speak cues or whistle. The user
 * can also pause, resume, go back, share, open details or leave. onCreate wires every control and
 * starts the first countdown, and the resume button later builds a fresh countdown from
 * timeRemaining, which every running tick keeps up to date. The flags isPaused and isCanceled are
 * shared by all listeners: a tick that sees either one set cancels its own timer. The bottom
 * banner is loaded, and the interstitial is shown on exit, only when the monthly subscription flag
 * in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags. It is separate from the
     * default shared preferences, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Countdown length in seconds. It also scales the progress, because millisUntilFinished /
     * (duration * 10) maps the remaining time onto 0 to 100: with 35 the divisor is 350, so 17500
     * ms left gives 50.
     */
    private int duration;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or covers the exercise, and cleared only by the resume
     * button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving, whether through the previous button or the exit dialog, so any running
     * timer stops at its next tick.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * The last millisUntilFinished seen by a running tick. The resume button starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemPrefKey){
        return getPreferenceObject().getBoolean(SubscribeItemPrefKey, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(value, flag);
        editor.commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and sets isPaused, so the running countdown cancels itself on its next
        // tick. The info dialog shows itself from its constructor.
        final ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M15.this);
            }
        });

        // The exercise is fixed in code. Name, description, asset file name and video id go to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes;

        // Reads the whole GIF asset into memory before handing it to the view. If opening the
        // asset throws, no bytes are set and no animation plays.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the info listener below captures.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo", title2);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M15.this.startActivity(myIntent);
            }
        });

        ImageView instrucciones = findViewById(R.id.ejer15);
        instrucciones.setImageResource(R.drawable.ic_tool_8);

        // Default preferences: "voz" turns spoken cues on and "pito" turns the end whistle on.
        // Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, so the first countdown runs 35000 ms.
        String durationValue = "35";
        duration = Integer.parseInt(durationValue);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and
        // when it is false setUpBottomBanner loads it.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);

            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Resume: restarts the GIF, clears both flags and builds a new countdown from
        // timeRemaining.
        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time a running tick stored. The old timer, if it
                // still runs, is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The label shows whole seconds through integer division, so
                // 34950 ms displays "34".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause therefore takes effect at the next tick, up to about 100 ms
                        // later, and timeRemaining keeps the value from the last unpaused tick.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        M15.this.onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause only sets the flag and speaks the cue. The running timer cancels itself on its
        // next tick.
        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Sets both flags so the running timer stops, then opens P15 with no transition animation
        // and finishes this screen.
        final ImageView skipPrev = (ImageView) findViewById(R.id.left);
        skipPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView skipNext = (ImageView) findViewById(R.id.right);
        skipNext.setVisibility(View.GONE);

        // Closing only opens the confirmation dialog and pauses. The screen stays open until Exit
        // is chosen in that dialog.
        final ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser after pausing the
                // exercise.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String msgShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgShare);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill, which shrinks as progress falls from 100 toward 0,
        // drains from the opposite edge.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Assigned here because the button listeners call initQueue. They can only fire after
        // onCreate returns, by which time this is set.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // The first countdown starts as soon as the screen is created, running duration * 1000 ms
        // with the same tick logic as the resume timer.
        countDownTimer = new CountDownTimer((duration) * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                M15.this.onCountdownFinish();
            }
        };
        countDownTimer.start();

        // After each close, onAdClosed loads a new ad so one can be ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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

    /**
     * The GIF animates only while the screen is visible. A restart here does not resume the timer,
     * which stays paused until the resume button is tapped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Back opens the exit confirmation and pauses, instead of leaving at once.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance is enough to display the dialog, because the constructor shows it. The
     * close and continue buttons only dismiss it and leave isPaused set, so the countdown stays
     * stopped until resume is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens Clase6Nivel3Entreno22 and shows the interstitial only when the monthly
                    // flag is false. It then sets isCanceled and finishes this activity.
                    M15.this.startActivity(new Intent(M15.this.getApplicationContext(), Clase6Nivel3Entreno22.class));
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isMonthlySubscribed){
                        boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isBiyearlySubscribed) {
                            boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called from both timers' onFinish. It empties the bar, shows the end text, stops the GIF,
     * then whistles if "pito" is on and speaks the end text if "voz" is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }
    /**
     * Builds a request marked for DEVICE_ID and starts loading. It is called once from onCreate
     * and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only for users without the monthly flag. Both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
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
        // mBottomBanner is assigned in onCreate, and the check guards against a null view lookup.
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
        // Cancels whichever timer countDownTimer refers to now. That is the newest one, since
        // resume replaces the field after cancelling the old timer.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
