/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF and a title,
 * counts down a fixed number of seconds on a label and a progress bar, and moves to P12 when the
 * countdown ends or the user taps the right arrow; the left arrow goes to P11. Pausing works
 * through the isPaused and isCanceled flags, which every timer tick checks, and through
 * timeRemaining, from which the continue button starts a fresh timer; onStop and onStart reuse
 * that same path. Spoken cues and a whistle depend on the default preferences "voz" and "pito",
 * and ads are shown only when a subscription flag in a separate preference file is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; it is used both to build the first timer and as the
     * divisor that scales remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Together with isCanceled, this is read on every timer tick; once either is true, the next
     * tick cancels the running timer, so pausing never calls cancel() directly.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left or closed, so that no further tick updates the views
     * or reaches onCountdownFinish.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * The last remaining time seen by an unpaused tick. The continue button restarts the countdown
     * from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags, kept apart
     * from the default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An unknown or never-saved key reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button freezes the animation and marks the countdown as paused before opening
        // the info dialog.
        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = ("z74.gif");
        ejercicioVideo = ("RbeZLKiAk50");
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView Img = findViewById(R.id.image);
        Img.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory, because GifImageView plays from a byte array
            // rather than from a stream.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the gif view simply stays empty
        }

        // Final copies that the click listener below can capture for the detail screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView BodyTarget = findViewById(R.id.ejer11);
        BodyTarget.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Link = findViewById(R.id.info);
        Link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen, passing the title, description, GIF file name and video
                // id under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "35";
        // With 35 seconds the first timer runs 35000 ms, and the progress divisor becomes 35 * 10
        // = 350.
        duration = Integer.parseInt(seconds);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If the monthly flag is set, the banner is hidden. The biyearly and yearly checks only
        // repeat the same hiding. When the monthly flag is unset, the banner loads regardless of
        // the other two flags.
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

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path, also reached through performClick from onStart. It clears both
                // flags first, so ticks of the new timer are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Resuming the play that was set on pause button before
                if (countDownTimer != null) {
                    // Stops any timer still scheduled, so two countdowns never tick together and
                    // move the bar twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 toward 0, for example 17500 ms / 350 = 50 at
                            // the halfway point of a 35-second exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect here, on the first tick after the
                            // flag was set, leaving timeRemaining at the value from the previous
                            // tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Announces the resume when voice cues are enabled; the preference defaults to
                    // on when never set.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here; the timer stops itself on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });

        ImageView ImageViewLeft = findViewById(R.id.left);
        ImageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick that arrives before finish()
                // completes cancels the timer instead of firing onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textName = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the localized pausa string directly followed by the
                    // exercise name, with no separator added.
                    String text = textName + ejercicio;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation, so exercises replace each
                // other without a visible switch.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same early cancel as the left arrow. The announcement names ejercicioNext, which
                // matches the screen P12 that opens next.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textName = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String text = textName + ejercicio;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView CloseOrden = findViewById(R.id.buttonClose);
        CloseOrden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards. The countdown is paused even if the user then picks continue
                // in the dialog.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ShareLink = findViewById(R.id.buttonShare);
        ShareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the exercise while the system share chooser is in front.
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                // createChooser makes the system show the app picker every time instead of using a
                // default target.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is created after the listeners are wired. Those listeners only call it on later
        // clicks, and the first timer callback comes later as well.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Fresh timer created
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Same self-cancel rule as the resumed timer; both timers must keep this check
                    // for pause and navigation to work.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean Loaded = mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, another one is requested so that a later exit can
        // show a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

        @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every start, including the first one after onCreate, where
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener, so resuming also restarts from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the exit confirmation dialog in its constructor; the instance holds no state of its
     * own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            int img = R.layout.dialog_cerrar_rutina;

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so only the dialog layout's own shapes are
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(img);

            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss the dialog. The
                    // countdown stays paused until the screen's continue button is used.
                    dialog.dismiss();

                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to the training overview. The interstitial is shown only when
                    // the monthly flag is unset; the nested checks for the other flags do nothing.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled before finishing, so a pending tick cannot
                    // trigger onCountdownFinish and open P12 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    /**
     * Runs when a timer reaches zero without having been cancelled. It resets the bar, plays the
     * optional whistle and voice cue, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textName = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String text = textName + ejercicio;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request carries a test device id through addTestDevice before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a closed or loaded banner triggers nothing extra.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner. The null check guards against the field not being
        // assigned yet.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Loads a fresh interstitial. It is called once from onCreate and again after every close, and
     * the ad is only shown from the exit dialog.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();

        mInterstitialAd.loadAd(adRequest);


    }

}
