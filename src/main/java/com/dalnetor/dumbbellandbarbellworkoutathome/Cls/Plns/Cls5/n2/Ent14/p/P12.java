/*
 * An exercise screen that plays an animated demo from the assets, counts down 40 seconds, and then
 * opens M12 with a whistle and spoken cue. The countdown, the pause, continue, info, share and
 * close controls, and the lifecycle callbacks are linked by the isPaused and isCanceled flags and
 * by timeRemaining. Pausing stops the running timer. Continuing builds a new timer from the
 * remaining milliseconds. Voice and whistle cues follow the default preferences. Subscription
 * flags in a separate preference store decide whether the banner and interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Named store for the subscription flags. The voice and whistle switches live in the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer on its next tick but can be undone by Continue. isCanceled marks
     * that the screen is being left.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds seen by a running tick; Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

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
     * An item that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes to disk before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Countdown length in seconds; every progress value is derived from it.
     */
    private int duration;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, and only the
                // Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases5Nivel2Entreno14(P12.this);
            }
        });

        // Announced when the left arrow goes back to M11, while ejercicioName is announced on the
        // way to M12.
        ejercicio0Name = getResources().getString(R.string.z22);

            ejercicioName = getResources().getString(R.string.z74);
            ejercicioDesc = getResources().getString(R.string.Desc_z74);
            ejercicioGif = "z74.gif";
            ejercicioVideo = "RbeZLKiAk50";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if the asset can't be opened, the exception is
            // swallowed and the view stays without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView portada = findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_05);

        // Final copies let the listener below capture fixed values for the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set, the banner is hidden whatever the inner
        // checks find; otherwise setUpBottomBanner loads it.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40"); //Tiempo

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn in the reverse direction as the progress value
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P12.this);

        long timeInMilliSeconds = duration*1000;
        // Ticks every 100 ms; the same tick and finish logic is repeated in the timer built by the
        // Continue button.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100, e.g. 20000 / (40 * 10) = 50 halfway
                    // through and 40000 / 400 = 100 at the start.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled screen stops its own timer here, leaving timeRemaining
                    // at the last running tick.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice are both on unless turned off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // M12 continues without the earlier screens.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses; the dialog's own buttons decide whether to
                // leave.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes after any pause, and onStart also triggers it through performClick.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }

                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // Restarts from the remaining time; e.g. a pause at 23400 ms gives a new 23400 ms
                // timer, and progress continues from 23400 / 400 = 58.
                long timeInMilliSeconds = timeRemaining;
                // Cancelling the old timer first keeps two timers from driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer reads isPaused and isCanceled just like the first timer,
                // so a later pause stops it the same way.
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Like the first timer's finish, this one follows the voice and whistle
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and sets the flag; the countdown stops on its next tick, and
                // only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }
        });

        // Both flags are set so the timer cancels itself before the screen goes to M11; finish
        // closes only this screen.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens M12 at once, announcing the same name as a
        // normal finish.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded in advance so that the close dialog's exit button can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so that one is ready again.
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
        gifImageView.startAnimation();
        // onStart also runs after onCreate, but resumeOnStart is false then, so only a return from
        // onStop replays a Continue press.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption; a screen the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // onStop stops the timer directly, since no further tick may come to do it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses and asks through
     * the close dialog.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Used for the first load and again whenever the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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


    /**
     * The banner follows the activity's lifecycle; the null check guards a call that comes before
     * onCreate has found the view.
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
     * Built and shown at once by its constructor; the callers pause before or right after creating
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog, like the close icon, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine: clears the task, opens C5N2E14, and marks the screen as
            // cancelled so the paused timer is never resumed.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag decides; without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                            mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the Continue button on
            // the screen is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
