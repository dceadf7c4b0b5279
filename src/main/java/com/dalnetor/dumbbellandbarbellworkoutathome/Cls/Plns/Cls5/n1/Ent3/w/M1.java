/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF animation read from the app
 * assets, a 20-second countdown with a draining progress ring and seconds text, and optional voice
 * and whistle cues, then opens P2 when time runs out. The pause, continue, skip, close, info and
 * share controls coordinate through the shared isPaused and isCanceled flags, which every timer
 * tick reads. timeRemaining carries the position into a new timer when continue is pressed. onStop
 * and onStart pause and resume a running countdown, and a banner and an interstitial ad are set up
 * unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags; the voice and whistle settings
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicioNext is appended to the spoken cue when leaving this screen; the other four strings
     * are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    // progress ring
    private ProgressBar progressBar;
    private TextView textView;
    // text to speech engine
    private TTSManager ttsManager = null;
    // timer state
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; continue builds its new timer from this
     * value, so it can be up to one 100 ms tick out of date.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "voz" and "pito" switches, both treated as on when unset.
     */
    private SharedPreferences sharedPref;
    // exercise animation
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with nothing stored the user counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MUST CALL THE SUPER
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the activity being recreated on rotation, which would rerun
        // onCreate and start a fresh 20-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // INFLATE THE LAYOUT
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // pause and show the class info dialog
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Only the flag is set here; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the value for continue.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno3(M1.this);
            }
        });

        Resources res = getResources();

        // exercise data
        ejercicioName = res.getString(R.string.z11);
        ejercicioDesc = res.getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = res.getString(R.string.z15);
        // Final copies let the anonymous click listener below capture the values as they are at
        // this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // load the gif from the assets
        try {
            // The whole GIF is read into memory; if the asset cannot be opened, the view stays
            // empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // tool muscle info  first find by id
        ImageView imagetool = findViewById(R.id.ejer1);
        // than set the value
        imagetool.setImageResource(R.drawable.ic_tool_8);

        // when click on info open new activity detailactivity

        LinearLayout LayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Pausing before opening the detail screen stops the countdown from finishing and jumping
        // to P2 while the user reads.
        LayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // timer mgt
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: when it is stored as true the banner is hidden
        // whatever the other two flags hold, otherwise setUpBottomBanner loads an ad into it.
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


        // continue button
        ImageView play = findViewById(R.id.continuar);
        // Continue replaces the timer instead of resuming it; cancelling the old one first keeps
        // two timers from ticking at once and both calling onCountdownFinish.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // resume the countdown
                isPaused = false;
                isCanceled = false;
                // Create a new count down task with the remaining time
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick polls the flags, so pause, skip or exit stops it within one 100
                        // ms interval and before onFinish can open the next screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update progress bar (percent of the full duration left)
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Count down timer task is finished, take action
                        onCountdownFinish();
                    }
                }.start();

                // checking if the voice is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the animation and sets the flag; the timer cancels on its next tick and
        // keeps the last timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // checking if the voice is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;

            }
        });

        // The left arrow and the close button both open the exit dialog and pause, the same as the
        // back key.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M1.this.DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the current timer cancels before it can finish, and
                // onStop will not arm resumeOnStart while this screen sits behind P2.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioNext);
                }

                // Unlike onCountdownFinish, this screen is not finished, so going back from P2
                // returns here with the countdown stopped until continue is pressed.
                Intent intent = new Intent(M1.this, P2.class);
                M1.this.startActivity(intent);
                overridePendingTransition(0, 0);


            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M1.this.DialogCerrarRutina();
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


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // get the view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the ring by 180 degrees flips where it starts drawing, so it drains from the
        // other side.
        progressBar.setRotation(180);

        //timer textview
        textView = (TextView) findViewById(R.id.timer);

        // text to sound engine
        ttsManager = new TTSManager();
        // Created after the listeners are attached, but before any click or tick can reach them,
        // so the voice calls find it set.
        ttsManager.init(this);

        // lets start the timer now

        // convert the duration to milliseconds
        long duracion = duration * 1000;
        // Create a new count down task
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 15999 ms left shows 15.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar (percent of the full duration left)
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Count down timer task is finished, take action
                onCountdownFinish();
            }
        }.start();


        // interstitial ad mgt
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed means a later show has a fresh one ready.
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
        // On first launch this runs after onCreate with resumeOnStart false, so it only restarts
        // the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its logic: it builds a timer from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused or skipped, it
        // stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; the dialog
        // decides.
        DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;

    }


    // here we end our count down and call our next page
    private void onCountdownFinish() {
        // Clears whatever the last tick drew, since ticks come only every 100 ms.
        progressBar.setProgress(0);
        // play a sound
        if (sharedPref.getBoolean("pito", true)) {
            // Play the whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }

        // checking if the voice is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto + ejercicioNext);
        }

        // open the next screen
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from P2 does not return to
        // a completed countdown.
        finish();


    }

    // dialog asking whether to leave the routine
    private void DialogCerrarRutina() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dismissing by back or by touching outside leaves isPaused true, so the timer only
        // restarts through continue.
        dialog.setCancelable(true);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        // Close dialog
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Exit routine
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finishAffinity closes this activity and the ones below it in the task, so C5N1E3
                // is started onto an otherwise cleared task.
                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), C5N1E3.class);
                startActivity(intent);
                // google adv if user is not already subs.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }

                // Setting isCanceled makes any running timer cancel at its next tick, so onFinish
                // cannot open P2 after leaving.
                isCanceled = true;

            }
        });

        // Continue routine
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Each request registers the DEVICE_ID test device, so that device receives test ads.
     */
    private void setUpBottomBanner() {
        // Create an ad request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    // resume the banner ad
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where the layout has no view with that id.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    // pause the banner ad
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
        // Destroying the AdView stops its loading and releases its resources along with the
        // activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // request a new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
