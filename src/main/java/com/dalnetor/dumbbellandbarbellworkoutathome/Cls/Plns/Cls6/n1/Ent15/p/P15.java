/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * then counts down 45 seconds on a text label and a progress bar. When the countdown ends it may
 * play a whistle and speak the exercise name, then opens M15 and finishes the activity stack
 * beneath it. The pause, info, detail, share and close controls all set the shared isPaused flag.
 * Each timer tick checks isPaused and isCanceled and cancels the timer itself when either is set.
 * Continue builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to
 * pause the countdown while hidden and resume it on return. The bottom ad banner is hidden when
 * the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) that holds subscription flags; it is read
     * and written through the helper methods below.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private TTSManager ttsManager = null;

    /**
     * Timer control state shared by every click handler and both timer instances; a set flag is
     * only acted on at the next 100 ms tick, not immediately.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; Continue starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Total countdown in seconds; it also scales the progress formula so the bar runs from 100
     * down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Returns false when the key was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    private AdView mBottomBanner;
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView呼び出しの前に
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; closing the info dialog does not resume, so the user must press
                // Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno15(P15.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView ejerTitulo = (TextView) findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is loaded into memory as bytes; an IOException is ignored, which leaves
        // the view blank while the countdown still runs normally.
        try {

            InputStream istr = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(istr);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them as extras for the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);

        detalles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                P15.this.startActivity(intent);


            }
        });

        /*Banner
         ***/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides visibility: the nested biyearly and yearly checks just
        // repeat GONE, so with monthly false the banner is set up whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        /*Cuenta atrás
         ***/

        TextView textStart = (TextView) findViewById(R.id.textPausa);
        textStart.setText(R.string.preparate);

        // Default preferences, separate from PREF_FILE, hold the "pito" (whistle) and "voz"
        // (voice) toggles; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // Flipped 180 degrees so the bar drains in the reverse visual direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long countdownLength = duration * 1000;
        countDownTimer = new CountDownTimer (countdownLength, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 44999 ms shows "44".
                    textView.setText (String.valueOf (millisUntilFinished / 1000));

                    // Maps milliseconds to percent: 45000 / (45 * 10) = 100 at the start, 22500 /
                    // 450 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; this tick does, so timeRemaining
                    // keeps the value from the last unpaused tick.
                    this.cancel ();
                }
            }

            public void onFinish() {

                // Completion path: whistle and voice follow the user toggles, then M15 opens with
                // no transition animation.
                if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext());
                if (sharedPref.getBoolean ("voz", true)) {
                    String to_be_read = ejercicioName;
                    ttsManager.initQueue (to_be_read);
                }
                progressBar.setProgress (0);

                Intent intent = new Intent(P15.this, M15.class);
                P15.this.startActivity(intent);
                P15.this.overridePendingTransition(0, 0);

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from M15 does not return into the workout screens.
                P15.this.finishAffinity();

            }
        };
        countDownTimer.start ();


        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses both the animation and, at the next tick,
                // the countdown.
                new DialogCerrarRutina(P15.this);
                P15.this.gifImageView.stopAnimation();
                P15.this.isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sends a plain-text store link through the system chooser; pausing first keeps
                // the countdown from running while the user is away.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }

        });

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume phrase when voice is enabled.
                if (sharedPref.getBoolean ("voz", true)) {
                    String to_be_read = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (to_be_read);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so two timers never tick and write timeRemaining at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // E.g. paused with 30000 ms left: the new 30000 ms timer starts the bar at 30000 /
                // 450 = 66, continuing where it stopped rather than refilling.
                countDownTimer = new CountDownTimer (timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel ();
                        }
                    }

                    // Same completion path as the first timer, so finishing after a resume behaves
                    // identically.
                    public void onFinish() {

                        if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext());
                        if (sharedPref.getBoolean ("voz", true)) {
                            String to_be_read = ejercicioName;
                            ttsManager.initQueue (to_be_read);
                        }
                        progressBar.setProgress (0);

                        Intent intent = new Intent(P15.this, M15.class);
                        P15.this.startActivity(intent);
                        P15.this.overridePendingTransition(0, 0);

                        P15.this.finishAffinity();

                    }
                };
                countDownTimer.start ();
            }

        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause stops the GIF at once; the countdown stops at its next tick.
                if (sharedPref.getBoolean ("voz", true)) {
                    String to_be_read = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (to_be_read);
                }
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes any running timer cancel itself; moving to M14 calls
                // finish(), which closes only this screen, unlike finishAffinity on completion.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {
                    String to_be_read = ejercicio0Name;
                    ttsManager.initQueue (to_be_read);
                }
                Intent intent = new Intent(P15.this, M14.class);
                P15.this.startActivity(intent);
                P15.this.overridePendingTransition(0, 0);

                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips ahead to M15 without waiting for the countdown, again closing only this
                // activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {
                    String to_be_read = ejercicioName;
                    ttsManager.initQueue (to_be_read);
                }
                Intent intent = new Intent(P15.this, M15.class);
                P15.this.startActivity(intent);
                P15.this.overridePendingTransition(0, 0);

                finish();
            }
        });

    }


    /**
     * The animation restarts on every return to the foreground. A countdown interrupted by onStop
     * resumes through a simulated Continue click, which also speaks the resume phrase.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resumption; if the user had already paused, the
     * screen stays paused when it comes back. The timer is cancelled here directly instead of
     * waiting for a tick.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit confirmation and pauses, like the
        // close button.
        new DialogCerrarRutina(P15.this);
        P15.this.gifImageView.stopAnimation();
        P15.this.isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the dialog can also be
     * dismissed by tapping outside it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button btnClose = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnConti = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and Continue buttons only dismiss; the countdown stays paused until the
            // on-screen Continue button is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled makes any timer still ticking cancel itself before this activity
                    // is replaced by the Clase6Nivel1Entreno15 screen.
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));

                }
            });

            btnConti.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Init
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Banner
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

        // The banner is forwarded resume, pause and destroy on every lifecycle pass, even when it
        // was hidden and never loaded.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * commit() writes synchronously; the key read back by getSubscribeItemValueFromPref is the
     * same subscription id stored here.
     */
    public void saveSubscribeItemValueToPref(String mSubscriptionId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(mSubscriptionId, isSubscribed).commit();
    }
    /**
     * Opens PREF_FILE afresh on each call and returns a new editor, so nothing is held between
     * writes.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();

        return editor;
    }
}
