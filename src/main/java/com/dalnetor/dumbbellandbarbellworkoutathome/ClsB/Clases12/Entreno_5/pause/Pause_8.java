/*
 * Runs a sixty-second rest countdown before the next exercise, showing the exercise title, an
 * animated GIF from assets, a reversed progress bar and optional voice and whistle cues. Pause,
 * info, share and close actions set isPaused, and the running timer notices this on its next tick
 * and cancels itself, keeping the last remaining time in timeRemaining. Continue builds a fresh
 * timer from that saved time, and onStop/onStart use the same path to stop and resume around the
 * activity going off screen. When a timer finishes, or the user skips, control moves to
 * MainActivity8, while the back arrow goes to MainActivity7. Subscription flags stored in a
 * private preferences file decide whether the banner and the interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private android.content.SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that takes the user away from the countdown; ticks check it and cancel
     * the timer instead of updating the view.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (exit, previous, next); continue clears it along
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; it starts at 0 and is the only source the
     * continue button uses to rebuild the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the divisor base for progress, so changing it keeps the
     * bar on a 0 to 100 scale.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Confirmation dialog shown by the close button and the back key; it is shown as soon as it is
     * constructed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the caller already set isPaused, so
            // the countdown stays stopped until the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno5.class);
                    startActivity(i);
                    // Only the monthly flag is checked here; without it the interstitial is shown
                    // while the routine screen starts.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any timer still running stops on its
                    // next tick, even after finish().
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so these flags are visible only to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Unknown or never-saved subscription ids read as false, which means ads are shown.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the previous and next buttons announce the
        // same text.
        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gifAsBytes = null;
        // If the asset can't be read, the view is left without an animation and the rest of the
        // screen still sets up.
        try {
            gifAsBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifAsBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown; it resumes only through the continue button,
        // either pressed directly or triggered by onStart.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is set; the nested checks run only in
        // that case and hide it again, so the biyearly or yearly flags on their own still load the
        // banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" for the whistle and "voz"
        // for spoken cues, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = 1000L * duration;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno12 mDialogInfoClase9Entreno12 = new DialogInfoClase9Entreno12(Pause_8.this);
            }
        });
        // The helper timer is given the full duration and 100L as its second argument; each onTick
        // receives the remaining milliseconds.
        countDownTimer = new CountDownTimer(durationInMillis, 100L) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; this check makes it cancel itself on
                // the first tick after a pause or exit, so the label and progress stop where they
                // were.
                if (isPaused || isCanceled) {
                    cancel();
                } else  {
                    textView.setText("" + millisUntilFinished / 1000L);
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and the bar reaches 0 at the end.
                    int progress = (int)(millisUntilFinished / (10*duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // At the end it plays the whistle and speaks the exercise name if those settings
            // allow, then opens MainActivity8 with no transition; finishAffinity closes this
            // task's activities so the pause screen is not left behind it.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String finishedText = ejercicioName;
                    ttsManager.initQueue(finishedText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set, but the timer only reacts on
                // its next tick, so the order makes no visible difference.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown first because the chooser covers this screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks its cue, restarts the GIF and clears both flags before building
                // the new timer, so the new timer's first tick isn't cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming always cancels the paused timer and builds a new one from the last saved
                // tick.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; changes to one must be copied to
                // the other.
                countDownTimer = new CountDownTimer(durationInMillis, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else  {
                            textView.setText("" + millisUntilFinished / 1000L);
                            int progress = (int)(millisUntilFinished / (10*duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String finishedText = ejercicioName;
                            ttsManager.initQueue(finishedText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and speaks; the timer stops itself on its next tick,
                // and timeRemaining then holds the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        ImageView buttonAnt = (ImageView) findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before leaving, so its onFinish can't open
                // MainActivity8 after the user has moved to another screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonSig = (ImageView) findViewById(R.id.right);
        // Skipping ahead goes to the same MainActivity8 as a finished countdown but uses finish()
        // rather than finishAffinity().
        buttonSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is loaded here up front so the exit button can show it without waiting.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()){
        }
        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers a new request, so another ad is loading for the
            // next exit.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also speaks the continue
            // cue when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for resume; if the user had already
        // paused, it stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Here the timer is cancelled directly instead of waiting for a tick, since ticks are
            // not needed to stop it while the activity is off screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks for confirmation through the same dialog
        // as the close button.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void requestNewInterstitial() {

        // The test device id is attached to every interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }private void setUpBottomBanner() {
        // Called only when the monthly flag is not set, so subscribers never send a banner
        // request.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner's pause, resume and destroy calls follow the activity's lifecycle; the null
        // checks allow for these callbacks running when the banner was never found.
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
}
