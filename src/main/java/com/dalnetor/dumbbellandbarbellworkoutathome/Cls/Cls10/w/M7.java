/*
 * Runs one timed exercise step of a workout class: it shows the exercise's name and an animated
 * GIF loaded from assets, counts down 40 seconds on a text label and a progress bar, and then
 * moves on to the P8 activity. The isPaused and isCanceled flags are shared by every control:
 * pause, info, share, close and the back key set them, and each timer tick checks them and cancels
 * its own timer once either is set. Continuing starts a fresh timer from timeRemaining, and onStop
 * and onStart use resumeOnStart and the continue button to pause and resume across visibility
 * changes. Voice prompts and a whistle follow the "voz" and "pito" settings in the default
 * preferences, while subscription flags in a separate preference file decide whether the banner
 * and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.DialogInfoClases10NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are looked up in onCreate and hidden; ejer8 to ejer10 are declared
     * here but never assigned in this class.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate after the click listeners are set, so the voice prompts
     * in those listeners depend on onCreate having run to the end.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the workout; the timer ticks read it and cancel
     * themselves when it is true.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, this is set only when the screen is being left (left, right, or exit from
     * the close dialog), so onStop does not arm a resume afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last milliseconds-until-finish seen by a running tick, so a later resume starts
     * from the point where the previous timer was still running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart to restart the
     * countdown.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds; it also scales the progress calculation in both tick
     * handlers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    /**
     * Name of the private preference file that holds subscription flags, separate from the default
     * preferences used for voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk by the time this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        ejercicioNext = getResources().getString(R.string.z41);

        // This screen shows fewer step icons, so the icons for later steps are hidden.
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
        image.setImageResource(R.drawable.clases_10);

        TextView clase_titulo = (TextView) findViewById(R.id.titulo);
        clase_titulo.setText(ejercicioName);

        // The GIF is read fully into memory from the assets folder; if the file cannot be opened,
        // the exception is swallowed and the view simply shows no animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = null;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The values are copied into final locals so that the anonymous click listener below can
        // capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses both the animation and the countdown; the next
                // timer tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise through the extras "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        String valueString = "40";
        // Fixes the step length at 40 seconds; the timer below uses 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(valueString);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is created only for its side effect of showing itself; the countdown
                // stays paused until the continue button is pressed.
                new DialogInfoClases10NoEquip(M7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, and the nested checks only hide
        // it again; when the monthly flag is false, the banner is loaded instead.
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
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last tick's remaining time, after the
                // earlier timer is cancelled here.
                long durationMillis = timeRemaining;

                // Cancelling any earlier timer makes sure only one timer updates the label and
                // progress bar at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Dividing by duration * 10 turns the remaining milliseconds into a
                            // 0–100 scale: 40000 / 400 = 100 at the start and 20000 / 400 = 50
                            // halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not stop the timer directly; it stops here on its next
                            // tick, within about 100 ms, leaving timeRemaining at the last running
                            // value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Tts
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar_text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Tts
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_text);
                }
                // The flag is set after the voice prompt is queued, and the running timer cancels
                // itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the timer stop at its next tick and keeps onStop from
                // arming a resume after finish().
                isCanceled = true;
                //Tts
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTxt = getResources().getString(R.string.pausa);
                    String ejercicioTxt = ejercicioName;
                    ttsManager.initQueue(pausaTxt + ejercicioTxt);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing 0, 0 switches to the previous step with no transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Tts
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaTxt = getResources().getString(R.string.pausa);
                    String ejercicioTxt = ejercicioNext;
                    ttsManager.initQueue(pausaTxt + ejercicioTxt);
                }
                // Skipping forward goes to the same P8 activity that a finished countdown opens.
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, and the countdown stays paused
                // whether the user exits or keeps going.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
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

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String share ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, share);
                // Sharing pauses the workout and leaves resuming to the continue button.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A rotation of 180 degrees makes the bar draw from the opposite side as the progress
        // value falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Timer
        long durationMillis = duration * 1000;
        final long interval = 100;
        countDownTimer = new CountDownTimer(durationMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, so 39950 ms displays as 39.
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
                // Reached only if no tick saw a pause or cancel before the full duration ran out.
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        } else {
        }

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor; the instance is
     * not needed after that.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with the back key or by touching outside it, and doing
            // so leaves the workout paused, just like the close icon and the continue button.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the Cl10Act screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), Cl10Act.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the workout as cancelled before finish() keeps onStop from arming a
                    // resume.
                    isCanceled = true;
                    dialogCerrar.dismiss();
                    finish();
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }

            });

            dialogCerrar.show();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start, so the GIF begins animating even before any resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's click handler, so the timer is rebuilt from
            // timeRemaining and the voice prompt plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked to resume; one that
        // the user had paused or cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled right away instead of waiting for the next tick to notice
            // isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the exit dialog instead of closing the screen
        // right away.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small value above zero.
        progressBar.setProgress(0);

        //Tts & sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaTxt = getResources().getString(R.string.pausa);
            String ejercicioTxt = ejercicioNext;
            ttsManager.initQueue(pausaTxt + ejercicioTxt);
        }

        // The next step opens with no transition animation, and this activity finishes so that
        // back does not return to a completed step.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called from onCreate only when the monthly subscription flag is false.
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
        // The banner field is assigned in onCreate, so the null checks in these lifecycle methods
        // only matter if onCreate did not reach that line.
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
     * Used both for the first load in onCreate and for reloading after each interstitial is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
