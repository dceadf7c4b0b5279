/*
 * Runs one timed exercise step of a workout: it shows a looping GIF, a 40-second countdown as
 * seconds and a progress bar, and spoken cues, then opens the next screen. Every countdown timer
 * created here reads the shared isPaused and isCanceled flags and writes timeRemaining on each 100
 * ms tick. The pause handlers only set flags, so the running timer cancels itself on its next
 * tick, and the continue button starts a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to suspend and restart a running countdown while the screen is hidden. The arrows
 * and the end of the countdown finish this activity and open P9 or P15, while the close dialog
 * returns to Cl8Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    //Banner Ad
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the running timer checks it on its next tick
     * and cancels itself rather than being cancelled by the handler.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through an arrow or the exit button, so onStop does not
     * mark the countdown for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; it starts at 0 and is written only by onTick,
     * and the continue button uses it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, used both to build the timer and as the divisor for the
     * progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private file holding the subscription flags, separate from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //comprobar si las suscripciones están activas
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // An absent key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    //guardar preferencias de suscripciones
    public void saveSubscribeItemValueToPref(String keyFlag, boolean isPurchased) {
        // commit() writes synchronously and its success result is discarded.
        getPreferenceEditObject().putBoolean(keyFlag, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and the running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset name of the animation loaded below; the same name is passed on to the detail
        // screen.
        ejercicioGif = "z75" + ".gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        // Hides the icons ejer11 through ejer15 on the shared layout, and ejer9 gets this class's
        // tool icon below.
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

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset is missing, the
        // exception is swallowed and the view stays without animation while the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener and sent as the "titulo", "desc", "gif" and
        // "video" extras of DetailActCls.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return until the
        // continue button is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                M9.this.startActivity(intent);
            }
        });

        // "voz" (spoken cues) and "pito" (whistle) are read from the default preferences and
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40 seconds, giving a 40 000 ms first countdown.
        duration = Integer.parseInt("40");

        ImageView buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The countdown and animation are halted before the info dialog is built.
                isPaused = true;
                DialogInfoClases8NoEquip dialogInfoClases8NoEquip = new DialogInfoClases8NoEquip(M9.this);
            }
        });

        //AdMob Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden and
        // the nested checks just set the same GONE state, and otherwise a banner request is made.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears both flags before the new timer starts; otherwise its first tick would
                // see isPaused and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value. If no tick has run yet, timeRemaining is
                // still 0.
                long durationAux = timeRemaining;
                // Cancels any earlier timer so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationAux, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, so this check is what actually stops the timer,
                        // at most one 100 ms tick after the tap.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds: 39 999 ms shows 39, and
                            // anything under 1000 ms shows 0.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400: 40 000 ms gives 100, 20 000 ms
                            // gives 50 and 399 ms gives 0, so the bar tracks the percentage of
                            // time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The cue is only queued on the TTS manager built in onCreate, which exists by the
                // time a click can arrive.
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here; it notices the flag and cancels itself on its
                // next tick, keeping timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set so the current timer stops and onStop does not schedule a
                // resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Left goes to P9 and right to P15, and the activity is finished so these screens
                // are not stacked.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close button and the back key both open the same confirmation dialog, and both pause
        // the countdown so it does not finish behind the dialog.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown as well; it resumes only through the continue button.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its falling value drains from the opposite side of
        // the layout.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, so onCountdownFinish can
        // always speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication then widened to long; at 40 seconds this is 40 000 ms.
        long durationMs = duration * 1000;
        // First countdown; its tick and finish logic matches the one built by the continue button
        // and shares the same fields.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built with the application context. It is loaded once at the end of
        // onCreate and reloaded after each close, so one is ready for the exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //interstitial ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                M9.this.requestNewInterstitial();
            }
        });
        // Starts the first interstitial load; show() in the exit dialog depends on a load having
        // completed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to view, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's logic, which clears the flags and starts a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resuming; one the user had paused
        // stays paused after the return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation is halted in every case while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: back opens the exit confirmation instead of finishing
        // the activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Called when the countdown ends: whistle, announce the next exercise and move on to it.
    private void onCountdownFinish() {
        // Clears the bar because the last tick leaves it at a small positive value rather than 0.
        progressBar.setProgress(0);
        // The whistle and the spoken cue each depend on their own preference.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        // Ending the countdown leads to the same screen as the right arrow.
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog itself; callers keep no reference, and the
     * dialog lives until it is dismissed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside it or pressing back dismisses it like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown stays paused
            // until the screen's own continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cl8Act is started before the interstitial is shown, and this activity is
                    // then finished.
                    M9.this.startActivity(new Intent(M9.this.getApplicationContext(), Cl8Act.class));
                    // As with the banner, only a false monthlyId flag leads to the interstitial;
                    // the nested lookups have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's countdown at its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shows immediately on construction, so creating the object is the whole call.
            dialog.show();
        }
    }

    //método para configurar el anuncio
    private void setUpBottomBanner()
    {
        // Both the banner and interstitial requests register DEVICE_ID as a test device.
        String adId = DEVICE_ID;
        //adMob ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(adId).build();
        // The listener is attached after loadAd and both of its callbacks only forward to the base
        // class.
        mBottomBanner.loadAd(adRequest);

        //adlistener
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    //método onResumen que ayuda a que el anuncio se reinicie
    @Override
    public void onResume() {
        super.onResume();
        // These banner lifecycle forwards run even when the banner is hidden and was never loaded.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    //método onPause que ayuda a que el anuncio se pausa
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    //método onDestroy para destruir el anuncio
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //interstitial ad request
    private void requestNewInterstitial()
    {
        String sDeviceId = DEVICE_ID;
        AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(sDeviceId).build();
        // Each call replaces the pending interstitial load with a new request for the same ad
        // unit.
        mInterstitialAd.loadAd(adRequestInter);
    }
}
