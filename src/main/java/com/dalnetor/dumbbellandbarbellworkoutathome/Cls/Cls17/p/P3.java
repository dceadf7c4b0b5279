/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and its
 * animated GIF from assets, counts down 25 seconds on a text view and a progress bar, and then
 * moves on to M3. Pause, dialog, info and share taps only set isPaused. The running timer notices
 * this on its next tick and cancels itself, and continuar builds a fresh timer from timeRemaining.
 * The left and right buttons jump straight to M2 or M3, onStop and onStart pause and resume a
 * running countdown, and a bottom banner ad is loaded unless the monthly subscription flag in
 * PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Back never calls super, so it does not leave the screen by itself. It opens the close dialog
     * and pauses, and leaving happens only through that dialog's buttonSalir.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog;
        dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences read for pito and voz.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed
     * and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its boolean result is dropped. Nothing in this class calls
     * this method.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by every pause path; each timer's onTick cancels itself once it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, buttonSalir) rather than merely paused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick, and continuar restarts from here. It stays 0
     * until a tick records it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; progress is also scaled by it.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is announced when going back to M2, and ejercicioName when moving on to
        // M3 either by tap or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // All eight views from ejer8 to ejer15 are hidden on this screen.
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

        TextView temTituloEjercicio = (TextView) findViewById(R.id.titulo);
        temTituloEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view. If it can't be
        // opened, the IOException is swallowed, the view stays without animation and the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (java.io.IOException e) {
        }

        // The icon is tinted with colorRojo using SRC_IN, which keeps the icon's shape and
        // replaces its colors.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_17);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses, then opens DetailActCls with the title, description, GIF asset name and video id
        // as extras. After returning, the countdown stays paused until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent eDe = new Intent(P3.this, DetailActCls.class);
                eDe.putExtra("titulo", titulo);
                eDe.putExtra("desc", desc);
                eDe.putExtra("gif", gif);
                eDe.putExtra("video", video);
                startActivity(eDe);
            }
        });

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides. biyearlyId and yearlyId are read only when monthly is
        // already true, and each branch hides the banner the same way.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            this.setUpBottomBanner();
        }
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, so each exercise lasts 25 seconds.
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 25 = 25000 ms, computed as int and then widened to long.
        long totalTimeCountInMilliseconds = 1000 * duration;
        ImageView dialogInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the other buttons before creating DialogInfoClases17NoEquip.
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases17NoEquip dialog;
                dialog = new DialogInfoClases17NoEquip(P3.this);
            }
        });

        // Starts counting as soon as the screen is created, with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {

                // Pause and cancel only set flags, and the timer stops itself on its next tick, at
                // most 100 ms later.
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 24999 ms shows 24 and 999 ms shows 0.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // duration * 10 = 250, so 25000 ms gives 100, 12500 gives 50 and 0 gives 0.
                    // That is the remaining percentage when the bar's max is 100.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // pito and voz both default to true, so the whistle and the spoken name are on
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent eDe1 = new Intent(P3.this, M3.class);
                startActivity(eDe1);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity. Finishing on time therefore leaves M3 without a back stack, unlike
                // left and right, which call finish.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Behaves exactly like the back button.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog;
                dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then opens a chooser to send the fixed shareBody text as plain text.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sn_weiter is spoken only when voz is on; the GIF and flags resume either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer for the remaining time. The old one is cancelled
                // first.
                long totalTimeCountInMilliseconds = timeRemaining;
                // If continuar is tapped while the countdown is already running, the running timer
                // is stopped and a new one starts from the last tick, so only one timer ever
                // counts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer built in onCreate.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent eDe1 = new Intent(P3.this, M3.class);
                        startActivity(eDe1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        // Pause leaves isCanceled false, so continuar or onStart can resume. The timer stops on
        // its next tick and timeRemaining keeps its last value.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags before leaving makes the running timer cancel itself on its next
        // tick.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to M2 announcing ejercicio0Name. Only this activity is finished.
                final Intent eDe1 = new Intent(P3.this, M2.class);
                startActivity(eDe1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips ahead to M3, the same destination as when the countdown ends.
                final Intent eDe1 = new Intent(P3.this, M3.class);
                startActivity(eDe1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the close confirmation as soon as it is constructed, and callers discard
     * the instance. Cerrar and Continuar only dismiss it, leaving the countdown paused until
     * continuar is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled makes the running timer stop on its next tick. This activity
                    // finishes and Cl17Act is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl17Act.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whatever isPaused says. A countdown paused by onStop resumes; one
        // the user paused stays paused until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is interrupted and flagged for resumption. One that is already
     * paused or cancelled is left alone, so coming back never resumes a countdown the user paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device and loads it into the
        // banner. Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
        this.mBottomBanner.setAdListener(new AdListener() {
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
        // The banner follows the activity's lifecycle whether it is hidden or not; the null check
        // guards against a missing view.
        if (this.mBottomBanner != null){
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null){
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null){
            this.mBottomBanner.destroy();
        }
    }
}
