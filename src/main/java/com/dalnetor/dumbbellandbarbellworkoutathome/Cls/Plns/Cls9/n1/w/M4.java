/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF read from the app
 * assets, and a 25-second countdown on a text view and a progress bar. The countdown state lives
 * in isPaused, isCanceled and timeRemaining. The pause, navigation and dialog handlers only set
 * these flags, and the running timer cancels itself on its next tick. The continue button then
 * starts a fresh timer from the saved remaining time. When the countdown ends, or right is tapped,
 * the next exercise can be announced by speech and the activity replaces itself with P5; left does
 * the same with P4. A bottom banner ad is loaded unless a subscription flag is set, and
 * onStop/onStart suspend and restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Created and initialised only near the end of onCreate, after the click listeners are set;
     * the listeners can use it because clicks only arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value so that a full countdown maps
     * to 100.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Constants

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Set by every action that leaves or interrupts the exercise; the timer does not stop at once
     * but cancels itself on its next tick when it sees this flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running timer, in milliseconds; the continue button restarts
     * from here.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so that onStart can restart it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Get the shared preference object
     */
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);

    }

    /**
     * Returns an instance of SharedPreferences.Editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Read whether the given subscription item has been bought
     *
     * @param key
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // An unknown key reads as false, so a user with no stored flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * Save the value of special items' bought status
     *
     * @param key
     * @param bought
     */
    public void saveSubscribeItemValueToPref(String key, boolean bought) {
        // commit writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, bought).commit();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Portrait

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Pop Up Info

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Freezing the GIF and setting isPaused together stops both the animation and the
                // countdown while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases9Nivel1(M4.this);

            }
        });

        // These five values describe this screen's exercise; ejercicioNext is the name spoken when
        // moving on to the following screen.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView txtv = findViewById(R.id.titulo);
        String titu = ejercicioName;
        txtv.setText(titu);

        // Gif Animation

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the catch leaves the view with no bytes and no
        // animation, and the rest of the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Leave the view without animation
        }

        // Final local copies that the anonymous listener below can capture.
        final String titu1 = ejercicioName;
        final String des1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linl = findViewById(R.id.info);
        linl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF asset name
                // and video id passed as string extras; the countdown stays paused when the user
                // comes back.
                Intent intent = new Intent (M4.this , DetailActCls.class);
                intent.putExtra("titulo" ,titu1);
                intent.putExtra("desc" ,des1);
                intent.putExtra("gif" ,gif1);
                intent.putExtra("video" ,video1);
                startActivity(intent);
            }
        });

        // The voice ("voz") and whistle ("pito") switches are read from the default preferences,
        // and both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 25 seconds, so the first timer runs for 25000 ms.
        duration = Integer.parseInt("25");



        // ADs
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Don't display ad if user has a subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is gone whatever the other
            // two flags hold, and when it is false the banner is loaded.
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


        // Continue button: resume the countdown from the remaining time

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built because a cancelled one is not resumed; any previous timer
                // is cancelled first so that two timers never update the views at once.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. For example, at 12500 ms left the
                        // text shows 12 and the progress is 12500 / 250 = 50.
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
                }.start();
                // The spoken cue plays only when voice is enabled; with no stored value it is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                // The timer is not cancelled here; its next tick, at most 100 ms later, sees the
                // flag, cancels itself and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the old timer cancel on its next tick, so it cannot
                // fire onCountdownFinish after this activity has moved to P4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the "pausa" string followed directly by the exercise
                    // name, with no separator added.
                    String textToSpeech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the instance is not kept. The
                // countdown stays stopped even if the dialog is dismissed, until continue is
                // tapped.
                new M4.DialogCerrarRutina(M4.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar so that it drains in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationMillis = duration * 1000;
        // Ticks every 100 ms. The progress is the remaining milliseconds divided by duration*10
        // (250), so 25000 ms gives 100 and 0 ms gives 0. The text shows whole seconds truncated,
        // so 24999 ms shows 24.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {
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
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the restarted timer runs from timeRemaining and the
            // resume cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; a paused or
        // cancelled one stays stopped after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because ticks are not wanted while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new M4.DialogCerrarRutina(M4.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when a timer completes without being cancelled. It zeroes the bar, plays the whistle
     * and the spoken cue if enabled, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeech);
        }
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /***** Setup Bottom Banner ****/
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device before loading; the listener's callbacks do
        // nothing.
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

    /***** Resume bottom banner ****/
    @Override
    public void onResume() {
        // Resume the AdView.
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events. The null checks
        // cover a layout without the banner view.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    /***** Pause bottom banner ****/
    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    /***** Destroy bottom banner ****/
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner (non-static) class so that its buttons can set isCanceled and call the activity's
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or an outside tap, which has the same effect as
            // the close and continue buttons: the workout stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show, with no
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled before finishing, so a pending tick cannot
                    // reach onCountdownFinish and open P5.
                    isCanceled = true;

                    // Close the workout and return to the plan screen
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN1.class));

                }
            });

            // Only closes the dialog; the countdown resumes only through the continue button on
            // the main screen.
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
