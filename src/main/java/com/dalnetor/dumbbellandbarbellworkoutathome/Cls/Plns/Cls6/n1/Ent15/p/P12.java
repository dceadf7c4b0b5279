/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts 45 seconds down on a text view and a progress bar, then opens M12. A single
 * CountDownTimer drives the display and reads the shared flags isPaused and isCanceled on every
 * tick. Pausing only sets a flag, and resuming builds a fresh timer from timeRemaining. The left
 * arrow opens M11 and the right arrow opens M12. onStop and onStart share resumeOnStart so that a
 * running countdown is stopped in the background and restarted on return. Banner and interstitial
 * ads depend on the monthly subscription flag stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Set by the pause, info, share, close and back actions. Each tick checks it together with
     * isCanceled and cancels the timer if either is true, so the countdown stops at the next 100
     * ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; only the continue handler clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views. The continue handler uses it
     * as the length of the replacement timer, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed and cleared by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Preferences file that holds the subscription flags; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user without stored flags counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean b) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(value, b).commit();
    }
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused freezes the countdown at its next tick. It
                // stays frozen after the info dialog until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno15(P12.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M11; ejercicioName is spoken when moving on
        // to M12 or when the timer ends.
        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Loads the whole asset into memory. An IOException from opening or reading is caught,
            // the GIF view is left without data, and setup carries on.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio6 = findViewById(R.id.ejer12);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // Final copies captured by the info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives four extras keyed titulo, desc, gif and video. This
                // activity stays underneath with its countdown paused.
                Intent theIntent = new Intent(P12.this, DetailActCls.class);
                theIntent.putExtra("titulo", titu);
                theIntent.putExtra("desc", des);
                theIntent.putExtra("gif", gifName);
                theIntent.putExtra("video", videoName);
                startActivity(theIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only set the same GONE visibility. When the monthly flag is false, the
        // banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; every timer and progress calculation below reads it.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the falling progress value empties the bar
        // from the opposite side.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; for example, 44950 ms displays as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 = 450 maps 45000 ms to 100 and 22500 ms to 50,
                    // which gives a 0–100 scale for this duration.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause or a departure takes effect.
                    // timeRemaining keeps the value of the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and the voice ("voz") settings default to on when they
                // are unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);
                Intent theIntent = new Intent(P12.this, M12.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from M12 does not return to this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses. Dismissing the dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser, with the countdown
                // paused meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered from onStart, so this spoken resume phrase plays on
                // return from the background as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }
                // Clearing both flags lets the new timer's ticks run. The old timer is cancelled
                // below first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer only covers the time that was left, but progress still divides by
                // the full duration. For example, resuming at 30000 ms shows 30 and sets progress
                // to 30000 / 450 = 66, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: optional whistle and speech,
                        // progress set to 0, M12 opened, and this activity and the ones below it
                        // closed.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);
                        Intent theIntent = new Intent(P12.this, M12.class);
                        startActivity(theIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. The next tick sees isPaused and cancels it, and
                // timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any further tick cancel this timer instead of updating
                // views of a screen that is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }
                Intent theIntent = new Intent(P12.this, M11.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);
                // Only finish is used here, so the activities below this one stay in the task,
                // unlike the path taken when the timer ends.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                Intent theIntent = new Intent(P12.this, M12.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created with the application context and its unit id comes from
        // resources. It is shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the ad is closed another one is requested, so one can be loaded for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Initial load, so an ad may be ready before the user first exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including when the countdown was
        // paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a press runs the continue handler: it speaks the resume phrase if voice
            // is on, clears both flags and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resumption; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no callbacks update the views
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of leaving the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        // The listener set afterwards has empty callbacks, so loading and closing the banner
        // trigger no extra behavior here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner view is looked up in onCreate even when it is hidden for subscribers, so
        // these lifecycle calls run in both cases.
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
     * Constructing an instance builds and shows the exit dialog; callers do not keep the object.
     * It is an inner class, so its buttons act on this activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog closes on back or an outside tap the same way as the
            // close icon, leaving the countdown paused.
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

                    // Closes this activity and the ones below it with the same affinity, then
                    // opens Clase6Nivel1Entreno15 from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));

                    // An interstitial is shown only when the monthly flag is false; when it is
                    // true, no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {

                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned, so any tick still delivered cancels the
                    // timer.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the dialog closes; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
