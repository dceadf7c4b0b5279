/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 20 seconds with a text label and a progress bar, then plays a whistle,
 * speaks the next exercise's name and moves on to P2. The pause, continue, skip, close and back
 * controls all work through the shared isPaused and isCanceled flags, which the running
 * CountDownTimer reads on each tick; continuing builds a fresh timer from timeRemaining. onStop
 * and onStart pause and resume the countdown when the activity leaves and returns to view.
 * Subscription flags kept in a named preferences file decide whether the banner and the exit
 * interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Default preferences holding the user's settings: "voz" turns spoken cues on and "pito" turns
     * the end whistle on, both read with a default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 20 in onCreate; it is also the base of the divisor for
     * the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised in onCreate before the first timer starts, so onCountdownFinish and
     * the click listeners can queue speech on it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; a running timer cancels itself on its next
     * tick once this is true, so setting it is how a pause takes effect.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, the left button and the dialog's exit; only the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; continue restarts from this
     * value, e.g. a pause at 12300 ms left resumes with a 12300 ms timer.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * Opens the named subscription file in mode 0 (private), which is separate from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE ,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE ,0);
        return pref.edit();
    }

    /**
     * Reads one subscription flag by key; a key that was never saved reads as false, so by default
     * the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(Item,false);
    }

    /**
     * commit writes synchronously before returning, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String Item,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Item, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data for this screen, filled once in onCreate and passed to the detail screen;
     * ejercicioNext is spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info icon pauses the countdown and the GIF, then opens the class info dialog; the
        // timer stays paused until continue is pressed.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno4 alert = new DialogInfoClases6Nivel2Entreno4(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView uiImageView = findViewById(R.id.image);
        uiImageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read whole from assets into bytes; if the asset can't be opened, the
        // exception is swallowed and the view stays empty while the rest of the screen still
        // works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Effectively final locals, which the detail-screen listener below captures.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutinfo = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras under the keys "titulo", "desc", "gif" and "video"; the countdown is paused
        // first.
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Countdown duration in seconds
        String stringDaur = "20";
        // Parsed from a string, so duration is 20 and the first timer runs for 20 * 1000 = 20000
        // ms.
        duration = Integer.parseInt(stringDaur);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is true, and each inner branch hides it
        // too; the biyearly and yearly flags are read only in that case. With monthlyId false the
        // banner is set up and loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        // Continue resumes from timeRemaining. Any existing timer is cancelled first so two timers
        // never tick at once, then a new one with the same tick logic is built, and both flags are
        // cleared so it runs.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The buttons stop a timer through these flags. A running timer stops
                        // itself on its next tick after isPaused or isCanceled is set.
                        if (!isPaused && !isCanceled) { // check if not paused and not canceled
                            textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                            // Percent left is ms / (duration*10), which with duration 20 is ms /
                            // 200; for example, 20000 ms gives 100 and 9000 ms gives 45.
                            int progressPercentage = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished; // update the time remaining
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The spoken cue is queued after the timer starts, and only when the "voz" setting
                // is on.
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets isPaused; the timer stops itself on its next tick, and timeRemaining
        // keeps the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // The left arrow opens the close-routine dialog and sets both flags; because isCanceled
        // stays true, only the continue button can restart the countdown.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina alert = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true; // set canceled to true
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skipping moves to P2 at once. Both flags stop this timer, the rest cue with the next
        // exercise is spoken, and P2 opens with no transition animation. This activity is not
        // finished here, so it stays on the back stack.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // set canceled to true
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textToSpeak + ejercicioNext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView back = findViewById(R.id.buttonClose);
        // The close button, like the back key, opens the dialog and only pauses, without setting
        // isCanceled.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses first, since the chooser takes this activity out of view.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // The rotation makes the bar's fill draw from the opposite end as the percentage falls.
        progressBar.setRotation(180); // rotate the progress bar by 180 degrees
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        //Start the countdown
        long millisSinceEpoch = (long) duration * 1000;
        countDownTimer = new CountDownTimer(millisSinceEpoch, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same stop rule as the continue timer: when a flag is set, the tick cancels the
                // timer instead of updating the label, the bar and timeRemaining.
                if (!isPaused && !isCanceled) { // check if not paused and not canceled
                    // Whole seconds left by integer division; for example, 12300 ms shows 12.
                    textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished; // update the time remaining
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The countdown begins as soon as the activity is created, before the ads load.
        countDownTimer.start();

        //INTERSTITIAL AD - start loading the ad in the background
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // When an interstitial is closed, another is requested so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial now so it may be ready by the time the exit dialog shows
        // it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to view; onStop stops it.
        gifImageView.startAnimation();
        // True only when onStop interrupted a running countdown. The click rebuilds the timer from
        // timeRemaining and also speaks the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left as it is, so returning to view
        // does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it shows the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It resets the bar, plays the whistle if "pito" is on, and
     * speaks the rest cue with the next exercise if "voz" is on. It then opens P2 and finishes
     * this activity so it leaves the back stack.
     */
    private void onCountdownFinish() {
        // Set progress bar back to initial position
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String textToSpeak = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textToSpeak + ejercicioNext);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    private void setUpBottomBanner() {

        // The banner request is built with the test device id, as the interstitial request below
        // is.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // bottomBanner loaded
            }

            @Override
            public void onAdClosed() {
                // bottomBanner closed
            }
        });
    }

    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
     */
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
     * Load a new interstitial ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInter);
    }

    //DIALOG
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine screen Clase6Nivel2Entreno4 and shows the interstitial only
            // when the monthlyId flag is false. It then marks the countdown cancelled, dismisses
            // the dialog and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                    //INTERSTITIAl AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // set canceled to true
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }
}
