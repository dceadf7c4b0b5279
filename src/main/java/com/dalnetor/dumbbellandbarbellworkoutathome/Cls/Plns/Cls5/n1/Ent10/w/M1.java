/*
 * Runs one timed exercise screen: it shows the exercise title, a muscle image and an animated GIF
 * from the assets, counts down 20 seconds with a progress bar and a seconds label, then opens P2
 * and closes itself. The pause, resume, skip, close and back controls share the isPaused and
 * isCanceled flags, which the running timer reads on every tick; resuming builds a new timer from
 * timeRemaining. Spoken cues and a whistle follow the "voz" and "pito" default preferences, while
 * flags in a separate preference file decide whether the banner and the exit interstitial appear.
 * onStop halts a running countdown and onStart resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE,
                0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE,
                0);

        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Any item never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes to disk before returning, unlike apply.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Added to every ad request built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref ;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Set by every control that halts the workout; a running timer sees it on its next tick and
     * cancels itself, so a stop takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused =false;
    /**
     * Set by skip, the left arrow and exiting from the dialog; like isPaused it stops ticking, and
     * onStop does not schedule a resume while either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it also scales the progress value.
     */
    private int duration;
    /**
     * Remaining milliseconds recorded by the last tick that ran; the resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining =0;
    private CountDownTimer timer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken after the pause phrase when moving on to the next screen.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and flags a pause before the info dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno10(M1.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.z11);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z11);
        this.ejercicioGif = "z11.gif";
        this.ejercicioVideo = "FgA3zq0ygXE";
        this.ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageViewMusle = (ImageView) findViewById(R.id.image);
        imageViewMusle.setImageResource(R.drawable.clases_05);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read the exception is ignored and the view shows no
            // animation, but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored) {}

        // Final copies let the anonymous listener below read the values when it builds the detail
        // intent.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        ImageView imageView_ejer1 = (ImageView) findViewById(R.id.ejer1);
        imageView_ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout_ejer1 = (LinearLayout) findViewById(R.id.info);
        linearLayout_ejer1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds, so the first timer below runs for 20 * 1000 = 20000 ms.
        duration =  Integer.parseInt("20");

        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; in every other case an ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer starts with
                // zero length.
                long timeRemaining2 = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // reaching onCountdownFinish.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0 when duration is 20: 20000 ms / 200
                            // gives 100, 10000 ms gives 50, and 19500 ms shows 19 in the label.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer; timeRemaining keeps the last value written, which
                            // is where a resume picks up.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                timer.start();

                // The voice setting counts as on when it has never been saved.
                if(sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(proximo);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {

                    String proximo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(proximo);
                }
                // The flag is set after the cue is queued; the timer stops on its next tick.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button and back, this also sets isCanceled; both flags stay set
                // if the dialog is dismissed, so only the main continue button restarts the
                // countdown.
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags the current timer so it cancels on its next tick instead of finishing and
                // opening P2 a second time; this screen is not finished here, unlike in
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa);
                    String ejercicioNext = M1.this.ejercicioNext;

                    ttsManager.initQueue(proximo+ejercicioNext);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero for both animations removes the screen switch transition.
                overridePendingTransition(0,0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                // Only isPaused is set here, so onStop still treats the countdown as stopped and
                // schedules no resume.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so as the value falls it empties from the opposite end to
        // the default.
        progressBar.setRotation(180);
        textView  = findViewById(R.id.timer);

        // The button listeners above use ttsManager, but they can only fire after onCreate
        // returns, by which point it is set.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        long totalTime = duration*1000;
        timer = new CountDownTimer(totalTime, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        };
        // The countdown starts as soon as the screen is created, without waiting for a tap.
        timer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Interstitials Ad
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps an interstitial ready for the next exit
        // through the dialog.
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
        // resumeOnStart is false after creation, so the first onStart only starts the GIF; later
        // it replays the continue button to rebuild the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is still running is interrupted; a paused or cancelled one stays
        // stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, since the screen is no longer
            // visible.
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void onCountdownFinish() {

        // The last tick can leave a small value such as 1, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle setting, like the voice setting, counts as on when never saved.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String proximo = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;

            ttsManager.initQueue(proximo+ejercicioNext);
        }


        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        // Finishing removes this screen from the back stack, so going back from P2 does not return
        // to a spent countdown.
        finish();
    }


    private void setUpBottomBanner(){
        // Built anew for each load, tagged with DEVICE_ID.
        AdRequest request  = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because the banner field is only set during onCreate.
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

    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Called once from onCreate and again after each closed interstitial, so a show in the
        // exit dialog finds an ad already requested.
        mInterstitialAd.loadAd(request); }



    /**
     * Its constructor builds, wires and shows the exit dialog in one step; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton_img = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButton_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C5N1E10 before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));

                    // The interstitial is shown only when the monthly flag is false, matching the
                    // rule used for hiding the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled stops any pending tick and keeps onStop from scheduling a
                    // resume while the screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing leaves isPaused set, so the countdown stays stopped until the main
            // continue button is tapped.
            dialogButton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
