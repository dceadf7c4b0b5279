/*
 * A timed exercise screen that plays an asset GIF and counts down 40 seconds, showing whole
 * seconds and a shrinking progress bar, then hands off to M14. The pause, info, share, close and
 * back actions stop the GIF and set isPaused, which makes the next tick cancel the running timer
 * while timeRemaining keeps the last tick's value. The continue button cancels that timer and
 * builds a new one from timeRemaining, and onStop/onStart use the same path through resumeOnStart.
 * The left and right arrows jump to M13 or M14 with spoken cues, and ads load only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds for the countdown. It is set to 40 in onCreate and is also the divisor for the
     * progress value on every tick.
     */
    private int duration;
    /**
     * Read on every tick together with isCanceled. If either is true, that tick cancels the timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Only set by the left and right arrows and by the dialog's exit button. Continue clears it
     * along with isPaused.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Holds the millisUntilFinished of the last tick that updated the display. A paused tick does
     * not change it, so continue restarts from exactly this point.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Replaced by a new instance on every continue. onStop cancels whichever instance is current
     * at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so a countdown the user paused stays
     * paused after the app returns.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to addTestDevice on both the banner and interstitial requests in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds only the subscription flags. The "pito" and "voz" sound settings come from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * Returns false for any product id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes to disk synchronously before the method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation never recreates the activity while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z56);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";

        final TextView tituloActividad = findViewById(R.id.titulo);
        tituloActividad.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets. An IOException is swallowed, so the
        // screen still opens, just without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView clase = findViewById(R.id.ejer14);
        clase.setImageResource(R.drawable.ic_ejercicios);
        clase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        final LinearLayout detailActivity = findViewById(R.id.info);
        // Opens DetailActCls with four extras and pauses the countdown. Returning from it does not
        // resume the timer; the user has to press continue.
        detailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: true hides it, false calls setUpBottomBanner.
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


        TextView t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        // Sound settings "pito" and "voz" are read from here on each use, so changes made
        // elsewhere apply at the next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a circle makes its fill run in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, given to the timer together with a 100 ms interval.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        final ImageView infoView = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and stops the GIF, then constructs DC1ActM1 with this activity.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM1 completo;
                completo = new DC1ActM1(P14.this);
            }
        });


        // On each running tick, the text shows whole seconds left and the bar shows that time as a
        // share of the full duration.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales to 0–100. For example, 20000 / (40 * 10) =
                    // 50, and 40000 / 400 = 100.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished; // Countdown is updated
                } else {
                    // The timer cancels itself on the first tick after a pause. This is what
                    // actually stops it, because the pause handlers only set flags.
                    cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the setting has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                P14.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the same task
                // that share its affinity. M14 is started first so the task still has a screen to
                // show.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView imageView = (ImageView) findViewById(R.id.buttonClose);

        // Opens the close-routine dialog and pauses the countdown. Dismissing the dialog does not
        // resume it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before opening the system share chooser with a fixed plain-text store link.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String listCompView = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listCompView);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView buttonContinue = findViewById(R.id.continuar);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue before the timer restarts, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(textToBeSpoken);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the last recorded tick rather than from the full
                // duration. The old timer is cancelled first so only one timer runs.
                long millisInFuture = timeRemaining; // Initialize to the remaining time

                countDownTimer.cancel();
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This is the same formula and finish path as the first timer. A
                            // change to one must be made to both, or resumed countdowns will
                            // behave differently.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; // Countdown is updated
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish path plays the whistle and speaks the name
                    // only as the "pito" and "voz" settings say.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToBeSpoken = ejercicioName;
                            ttsManager.initQueue(textToBeSpoken);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        P14.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer stops on its next tick, and timeRemaining keeps
                // the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(textToBeSpoken);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that arrives before finish() cancel the timer.
                // The announced name is ejercicio0Name, the string loaded for the screen behind
                // this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = ejercicio0Name;
                    ttsManager.initQueue(textToBeSpoken);
                }
                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the task.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                P14.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes to M14, the same destination the timer
                // reaches on finish, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeSpoken = ejercicioName;
                    ttsManager.initQueue(textToBeSpoken);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                P14.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        // Created and loaded on every visit, even when the subscription flag means it will never
        // be shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later show() has a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even when the countdown
        // itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Running the continue listener rebuilds the timer from timeRemaining and plays the
            // resume voice cue, exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records a running timer so onStart can resume it. The GIF is stopped in every case.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it shows the dialog and pauses, as
        // the close button does.
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Loads the bottom banner. Both listener callbacks are empty, so load and close events
        // change nothing here.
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
        // Forwards lifecycle calls to the banner; onPause and onDestroy below do the same.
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
     * Builds and shows the close-routine dialog as soon as it is constructed, and keeps no state
     * afterwards. Its close and continue buttons only dismiss it, and because it is cancelable,
     * back and outside taps dismiss it too, leaving the countdown paused. The exit button starts
     * C1ActM1, shows the interstitial only when the monthly flag is false, sets isCanceled, and
     * finishes this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeImageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), C1ActM1.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Builds a new request on each call. It is called once from onCreate and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
