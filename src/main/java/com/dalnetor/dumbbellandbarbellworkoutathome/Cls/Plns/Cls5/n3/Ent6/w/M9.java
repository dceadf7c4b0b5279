/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a looping GIF from
 * the app assets, and counts 45 seconds down in 100 ms ticks on a text view and a progress bar.
 * When the count ends it whistles, announces the next exercise, starts P10 and finishes. Two
 * shared flags, isPaused and isCanceled, are how button handlers stop a running countdown: each
 * pause, navigation or exit path sets at least one, and the next tick cancels the timer, while
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * it. Subscription flags in a private preference file decide whether ads are shown, and the
 * default preferences decide whether voice prompts and the whistle play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Makes the current timer cancel at its next tick without losing timeRemaining; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick that still arrives cancels instead of updating the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the start value for each timer built by
     * the continue button; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every resume; the old instance is cancelled first so only one timer writes to
     * the views.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to pause a running countdown, so onStart resumes that case
     * and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private file for subscription flags, kept apart from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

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
     * Returns false when the key was never stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Desc  Modal //
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the info dialog pauses the countdown; it stays paused until the continue
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);

        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // The next exercise's name is used only in spoken prompts when this screen is left.
        ejercicioNext = getResources().getString(R.string.z38);


        ImageView Background = (ImageView) findViewById(R.id.image);
        Background.setImageResource(R.drawable.clases_05);

        TextView titulom= (TextView) findViewById(R.id.titulo);
        titulom.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The asset is read whole into a byte array because setBytes takes bytes, not a
            // stream.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise goes on without its animation
        }

        // Final copies fix the values that the details listener below passes as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icono1 = (ImageView) findViewById(R.id.ejer9);
        icono1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Infor = (LinearLayout)findViewById(R.id.info);

        // Pauses and opens DetailActCls with the title, description, GIF file name and video value
        // under the keys titulo, desc, gif and video. Since isPaused is already set when onStop
        // runs, coming back does not auto-resume; the user must press continue.
        Infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc", des);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);

            }

        });


        // Default preferences hold the sound settings: voz for spoken prompts and pito for the
        // whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the first timer below runs 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        // Any one of the three subscription flags hides the banner; only users with none of them
        // get a banner request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else
        {
            setUpBottomBanner();
        }


        // Resumes by building a new timer from timeRemaining, because the paused one was
        // cancelled; both flags are cleared first so the new timer's first tick does not cancel
        // it.
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field, which is why the tick below reaches the exercise
                // length through M9.this.duration.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer stops itself when its next tick sees one of these flags set, so
                        // every pause or exit path must set a flag.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: milliseconds left divided by duration
                            // * 10.
                            int onePercent = (int) (millisUntilFinished / (M9.this.duration * 10));
                            progressBar.setProgress(onePercent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt plays only when voz is on or was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string1);
                }
            }
        });



        // Pause only sets the flag; the timer runs on until its next tick sees it and cancels, and
        // timeRemaining keeps the last value written before that.
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz", true)) {
                        String string2 = getResources().getString(R.string.sn_pause);

                        ttsManager.initQueue(string2);
                    }

                isPaused = true;
            }
        });


        // Leaving for P9 sets both flags so the running timer cancels itself instead of going on
        // after this activity finishes; the prompt names this exercise.
        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string3 = getResources().getString(R.string.pausa);
                    String string4 = ejercicioName;

                    ttsManager.initQueue(string3+string4);
                }


                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same exit as a finished countdown, P10 with the next exercise's name spoken, but without
        // the whistle.
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String string3 = getResources().getString(R.string.pausa);
                        String string4 = ejercicioNext;

                        ttsManager.initQueue(string3+string4);
                    }


                    // overridePendingTransition(0, 0) drops the switch animation so the next
                    // screen replaces this one without a transition.
                    Intent intent = new Intent(M9.this, P10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }

        });



        // The close button and the back key both open the confirm dialog and pause the countdown;
        // staying leaves it paused until the continue button.
        final ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // Pauses and sends a fixed text through the system chooser for ACTION_SEND with type
        // text/plain.
        final ImageView Share = (ImageView) findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        // ZTIMER   z //
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees. These views and ttsManager are set here, before
        // the timer starts, because every tick writes to the two views and the button handlers
        // speak through ttsManager.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed in int and then widened to long; for 45 that is 45000.
        long initialTime = duration * 1000;
        // The first countdown starts as soon as the screen is created; the label shows millis /
        // 1000, so 44999 ms shows 44.
        countDownTimer = new CountDownTimer(initialTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms gives 50
                    // and anything under 450 ms gives 0, so the bar counts from 100 down to 0.
                    int onePercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(onePercent);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();



        // The interstitial is requested now so it can be ready when the user exits through the
        // close dialog; closing it requests a fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        //Request new ad if ad is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }


    /**
     * Runs after onCreate and on every return to the screen. The GIF always restarts, but the
     * countdown restarts only when onStop paused it, by clicking continue in code, which also
     * plays the resume prompt when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is paused and marked for resume; a user pause or an exit keeps its
     * flags. The direct cancel stops the timer at once instead of waiting for a tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen by itself: it shows the close dialog and pauses the
     * countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Called by whichever timer reaches its end. It resets the bar, whistles if pito is on, and
     * speaks the pause text and the next exercise's name if voz is on. Then it starts P10 and
     * finishes, so this exercise is not left on the back stack.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string1 = getResources().getString(R.string.pausa);
            String string2 = ejercicioNext;
            ttsManager.initQueue(string1+string2);
        }

            Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    // Admob
    private void setUpBottomBanner() {
        // Only reached for users without a subscription flag; the request registers DEVICE_ID as a
        // test device.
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
    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed with the activity whether or not an ad was
        // requested for it.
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


    private void requestNewInterstitial() {
        // Each call builds a new request with the same test-device setting and loads it into the
        // single interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

      // Close Routine Dialog //

    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows the dialog at once; callers keep no reference.
         * It is cancelable, so back just dismisses it and the countdown stays paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss; the exercise stays paused until the activity's
            // own continue button runs.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the routine screen, and this activity is finished at the end.
                    // isCanceled stops the countdown so it cannot later jump to the next exercise.
                    Intent intent = new Intent(getApplicationContext(), C5N3E6.class);
                    startActivity(intent);

                    // subscribers see no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }
                    else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }
                    else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    }
                    else{
                        mInterstitialAd.show();
                    }

                    isCanceled=true;

                    // The dialog is dismissed before finish so it is not left attached to a
                    // finishing activity.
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

}
