/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from the app
 * assets, and a 25-second countdown with a matching progress bar, and it speaks state changes
 * through a text-to-speech helper when the "voz" setting allows. Two shared flags, isPaused and
 * isCanceled, are set by the pause, info, back-arrow, close and share actions and read by every
 * timer tick, which cancels the timer once either is true. The continue button then builds a new
 * timer from the last saved timeRemaining. Subscription flags in a private preference file decide
 * whether the bottom banner and, on leaving through the close dialog, an interstitial ad are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    //TTS object
    private TTSManager ttsManager = null;

    /**
     * Every action that halts the exercise sets this. The timer does not stop at once; it cancels
     * itself on its next tick when it finds this true.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this is set only when the exercise is being left, by the back arrow or by
     * leaving through the dialog. The continue button clears both flags.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the base of the progress
     * divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Every ad request built in this class registers this as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file holding the subscription booleans. It is kept apart from
     * the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never stored, so an id with no saved entry counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subId, false);
    }

    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait avoids the recreation a rotation would cause, which would rebuild the
        // timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, GIF asset name and video id are fixed here. They are reused for
        // the title, the detail screen extras and the spoken back-arrow message.
        ejercicioName = getResources().getString(R.string.est_42);
        ejercicioDesc = getResources().getString(R.string.Desc_est_42);
        ejercicioGif = "est_42.gif";
        ejercicioVideo = "-5gda_AtYeU";

        // Hides the image views ejer8 to ejer15; ejer7 is given its own icon further down.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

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

        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because the view takes bytes, and the
        // animation starts at once.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies captured by the info listener and sent as extras to the detail
        // screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                // Opening the detail screen pauses the exercise: the running timer cancels on its
                // next tick, and the user resumes with the continue button.
                isPaused = true;
                M15.this.startActivity(new Intent(M15.this, DetailActCls.class)
                        .putExtra("titulo", title)
                        .putExtra("desc", description)
                        .putExtra("gif", gifName)
                        .putExtra("video", videoId)
                );
            }
        });

        ImageView s7 = (ImageView) findViewById(R.id.ejer7);
        s7.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 25 seconds; the first timer then runs 25 * 1000 = 25000 ms.
        String string = "25";

        duration = Integer.parseInt(string);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. With it set, the banner stays hidden whatever the
        // other two flags hold; without it, the banner is loaded.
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

        // These handlers use progressBar, textView and ttsManager, which are assigned only later
        // in onCreate. That works because clicks can arrive only after onCreate returns.
        ImageView c = (ImageView) findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                // Resumes from the last value saved by a tick. Any old timer is cancelled first,
                // so each resume uses a fresh timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));

                            // Progress is the share of time left out of 100. With duration 25 the
                            // divisor is 250, so 25000 ms gives 100, 12500 gives 50 and 0 gives 0.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;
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

                // Voice prompts default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String utextId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utextId);
                }
            }
        });

        ImageView b = (ImageView) findViewById(R.id.pausa);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag. timeRemaining keeps the last ticked value, and the
                // timer cancels on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String utextId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utextId);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, even though
                // this activity is about to finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utextId = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause text followed directly by the exercise name, with no
                    // separator added.
                    ttsManager.initQueue( utextId + name);
                }

                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                // Passing 0 for both animations swaps screens with no transition.
                overridePendingTransition(0, 0);

                M15.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so the back arrow and the close dialog are the only ways on
        // from this screen.
        right.setVisibility(View.GONE);

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina dc = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the exercise just like the pause button, but without a spoken
                // prompt.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end while it counts down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created and initialised before the first timer starts, since ticks, finish and all the
        // voice handlers call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millis = duration * 1000;
        // Same tick logic as the timer built by the continue button: a tick every 100 ms updates
        // seconds, progress and timeRemaining, or cancels once a flag is set.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(l / 1000));

                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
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

        // Loaded up front so it can be shown when the user leaves through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean interAdLoaded = mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later show has fresh content.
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
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses the timer.
        DialogCerrarRutina dc = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar and replaces the seconds with the end text, so the screen shows
        // completion instead of 0.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        //Entrenamiento completado

        gifImageView.stopAnimation();

        // The whistle, like the voice, defaults to on when the "pito" setting was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);

            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        // Each call builds a new request carrying the test device id.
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

        // Both callbacks are empty, so loading or closing the banner changes nothing else on
        // screen.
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

        // The banner follows the activity lifecycle through pause and resume. The null check
        // guards calls that could come before onCreate assigned it.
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
        // Cancelling here stops ticks from updating views after the activity is destroyed.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog for leaving the routine. The caller has already paused the timer before
     * it appears.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap closes the dialog but leaves isPaused true, so the timer
            // stays stopped until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The routine list is started before the ad is shown and before this activity
                    // finishes.
                    M15.this.startActivity(new Intent(getApplicationContext(), C6Act.class));

                    // The interstitial is shown only without a monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // The running timer stops on its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Continuing only closes the dialog. The timer stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
