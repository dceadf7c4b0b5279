/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets
 * and a 35-second countdown, then hands over to the next exercise screen when time runs out.
 * Pause, continue, previous, next, close and back all work through the shared flags isPaused and
 * isCanceled, which every countdown tick checks so that it can cancel itself. The remaining time
 * is kept in timeRemaining, so the continue button starts a fresh countdown from where the last
 * one stopped. Spoken cues and a whistle depend on the "voz" and "pito" default preferences, and a
 * bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

import android.app.Dialog;
import android.content.Context;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Exercise texts and asset names, filled once in onCreate and read by the click handlers and
     * by onCountdownFinish.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every handler that halts the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is being left, so onStop will not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick; the continue button starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can tell a system
     * stop from a user pause.
     */
    private boolean resumeOnStart = false;

    /**
     * Preference file that holds the subscription flags, separate from the default preferences
     * used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";// Shared preference used to save name value pair.
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    //Start Admob Ad
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {//  Get the preference object
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {//Get the editor object
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String value) {// Get SubscribeItem  from Preference
        // A key that was never stored reads as false, so a user without stored subscription data
        // sees ads.
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean bool) { //Set subscribed Item to preference
        // commit() writes synchronously, and its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(value, bool).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets the pause flag; the countdown
                // stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M6.this);
            }
        });

      /*  Read variables  */
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z55);

        /*  Header image and title  */
        ImageView imageDay = findViewById(R.id.image);
        imageDay.setImageResource(R.drawable.clases_06);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        /*  View raw-gif imageview, read variables  */
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // view is left without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the details click handler, which passes them as the extras "titulo",
        // "desc", "gif" and "video".
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        /*  Resource #6  */
        ImageView imageDraw = findViewById(R.id.ejer6);
        imageDraw.setImageResource(R.drawable.ic_tool_8);

        /*  View for details  */
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the tick handlers and the initial timer both derive their
        // values from it.
        duration = Integer.parseInt("35");

        //Start Admob Adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys being true hides the banner, and no ad request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Start Admob Adview
            setUpBottomBanner();
        }
        //End Admob Adview

        /*  To start the timer again  */
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by building a new timer from timeRemaining, since a timer that cancelled
                // itself on a paused tick is not restarted.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still held so that two countdowns never tick and write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds into a percentage of the
                            // full length: with 35 s, 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue plays unless the "voz" preference has been turned off; a missing
                // key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /*  To pause the timer performance  */
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is only read on the next tick, so the countdown may run up to one more
                // 100 ms interval before it cancels itself.
                isPaused = true;
            }
        });

        /*  Footer to previous exercises  */
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the old timer cancel itself and stops onStop from
                // scheduling a resume, since this activity finishes right away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String textPause = res.getString(R.string.pausa);
                    String textoPauseEjercicio = ejercicioName;
                    // Going back announces the current exercise name after the pause text, while
                    // the next button announces ejercicioNext.
                    ttsManager.initQueue(textPause + textoPauseEjercicio);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between exercise screens
                // happen without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  Footer to next exercises  */
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String textPause = res.getString(R.string.pausa);
                    String textoPauseEjercicio = ejercicioNext;
                    ttsManager.initQueue(textPause + textoPauseEjercicio);
                }
                // Same hand-over as the automatic one in onCountdownFinish, but without the
                // whistle.
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*  To close exercises  */
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show dialog
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*  To click on the Buttin-Share and open other apps  */
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*  Set to progress-bar that takes lead as initial progress  */
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so as the progress falls from 100 to 0 the fill shrinks from
        // the opposite side.
        progressBar.setRotation(180);

        /*  Parameters to define the time or tracker status  */
        textView = findViewById(R.id.timer);

        // Created before the countdown starts, because the tick and finish paths and the button
        // handlers call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMillis = duration * 1000;

        // Started last in onCreate because every tick writes to textView and progressBar, which
        // must already be assigned; it ticks every 100 ms from 35000 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown, so 34999 ms displays as "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible. A countdown paused by
        // onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after onStop also restarts the GIF,
            // rebuilds the timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    // To stop the gif image view stopAnimation();
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a user
        // pause or a cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Ask before leaving the routine
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        // Back never leaves the screen directly; it opens the close dialog and halts the
        // countdown.
        isPaused = true;

    }

    // Announce the next exercise (Text To Speech) and open it when the countDown Timer finished
    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left it above zero before the timer
        // finished.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M6.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            Resources res = getResources();
            String textPause = res.getString(R.string.pausa);
            String textoPauseEjercicio = ejercicioNext;
            ttsManager.initQueue(textPause + textoPauseEjercicio);
        }
        // P7 is the screen that follows this one; finish() removes this screen so that back does
        // not return to a finished countdown.
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Admob Method to set up BannerAd
    private void setUpBottomBanner() {
        // The request is built with the test device id; the listener callbacks are left empty.
        AdRequest mAdRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Override method for life-cycle of app
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy, so the ad view follows
        // the screen's lifecycle even when it is hidden for subscribers.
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
     * Builds, wires and shows the close-routine dialog inside its constructor, so callers create
     * it with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the countdown
            // stays paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned before finishAffinity closes this task's
                    // activities, then opens the routine's overview screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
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
