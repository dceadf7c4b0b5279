/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, an animated
 * GIF read from the assets and a 35-second countdown that updates a seconds label and a reversed
 * progress bar every 100 ms. Pausing never stops the timer directly; the isPaused and isCanceled
 * flags make the next tick cancel it, and the continue button starts a fresh timer from the last
 * saved timeRemaining. When the countdown ends, or the next arrow is pressed, it opens P12; the
 * back arrow opens P11; both finish this screen. Spoken cues and a whistle depend on the "voz" and
 * "pito" settings. Subscription flags in a separate preference file decide whether the bottom
 * banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; any running timer cancels itself on its
     * next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a running timer stops and onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribe_item) {
        return getPreferenceObject().getBoolean(subscribe_item, false);
    }
    public void saveSubscribeItemValueToPref(String subscribe_item, boolean value) {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(subscribe_item, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M11.this);
            }
        });

        // All exercise data is fixed here; ejercicioNext is only the name spoken when moving on to
        // P12.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //New GIF Image
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals that the info button's listener passes as extras to the detail
        // screen.
        final String exerciseName = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        //BOTON INFORMACION EJERCICIO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick and is not restarted on return, because onStop
                // sees isPaused already set; the user must press continue.
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseName);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", exerciseGif);
                intent.putExtra("video", exerciseVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, used both for the timer length and for the progress divisor.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Holding any one of the three subscription flags hides the banner; a banner ad is
        // requested only when none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //BOTON CONTINUAR
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, since only ticks change timeRemaining
                // and a cancelled timer no longer ticks.
                long remaining = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed on each resume because a timer stopped by cancel() inside
                // onTick is not restarted.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Định dạng thời gian còn lại và cập nhật TextView
                            int secondsRemaining = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(secondsRemaining));

                            // Cập nhật giá trị của ProgressBar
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

                // The voice setting defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //BOTON PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The countdown stops within one 100 ms tick, and timeRemaining keeps the value
                // from the last tick that ran.
                isPaused = true;
            }
        });

        //BOTON ANTERIOR
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume while this screen is being finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String excercise = ejercicioName;
                    ttsManager.initQueue(texto + excercise);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so moving between exercise
                // screens looks like a change of content.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON SIGUIENTE
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String excercise = ejercicioNext;
                    ttsManager.initQueue(texto + excercise);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR RUTINA
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown while the countdown stops; closing the dialog or choosing to
                // continue does not restart the timer.
                new  DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Thiết lập ProgressBar và TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Đặt xoay theo chiều ngược lại
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Thiet lap TTSManager
        ttsManager = new TTSManager();
        // Created before the timer starts, because any tick path that ends in onCountdownFinish
        // speaks through this manager.
        ttsManager.init(this);

        // With duration 35 this is 35000 ms, counted down in 100 ms steps.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Định dạng thời gian còn lại và cập nhật TextView
                    int secondsRemaining = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(secondsRemaining));

                    // Cập nhật giá trị của ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every running tick so that a later resume continues from within 100
                    // ms of where the countdown stopped.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad listener requests a fresh interstitial after each one is closed, so a loaded ad
        // is normally ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Tải quảng cáo tiếp theo bất đồng bộ.
                requestNewInterstitial();
            }
        });
        // Cũng tải quảng cáo đầu tiên.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; the countdown is restarted only when onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks the resume
            // cue when the voice setting is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick, so no tick can run
            // while the screen is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves the screen directly; it opens the same exit dialog as the
        // close button and stops the countdown.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set to 0 explicitly because the last tick before finishing can leave the bar slightly
        // above zero.
        progressBar.setProgress(0);
        // The whistle setting is read from the default preferences and defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String excercise = ejercicioNext;
            ttsManager.initQueue(texto + excercise);
        }

        // Same navigation as the next arrow: open P12 with no animation and finish this screen.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Built and shown entirely in its constructor, so creating an instance opens the dialog; the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close icon
            // and continue button.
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
                    // The workout screen is started before the interstitial is shown and this
                    // screen finishes.
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                    // Subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show(); // show Interstitial Ad...
                    }
                    // Marks the countdown as cancelled so onStop does not schedule a resume for a
                    // screen that is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays stopped until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Khoi tao quang cao
        AdView adView = mBottomBanner;
        // Every banner request is built with DEVICE_ID added as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    public void onResume() {
        super.onResume();
        // The guard covers the case where onCreate did not reach the banner lookup; otherwise the
        // banner follows the activity's pause, resume and destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so each later show has a
     * new ad request behind it.
     */
    private void requestNewInterstitial() {
        InterstitialAd adView = mInterstitialAd;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        adView.loadAd(adRequest);
    }
}
