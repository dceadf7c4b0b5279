/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 35 seconds with a label and a progress bar, then opens M5. The handlers
 * coordinate through shared fields. Any interruption sets isPaused or isCanceled, and the ticking
 * timer then cancels itself on its next tick while timeRemaining keeps the milliseconds left. The
 * continue button builds a fresh timer from that value. onStop and onStart pair up to pause and
 * later resume a countdown that was running when the screen was hidden. Whistle and voice cues
 * follow switches in the default preferences, and the banner ad depends on subscription flags kept
 * in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity is locked to portrait and lasts until its countdown ends or a control leaves it;
 * every listener below is registered in onCreate and works on the activity's fields.
 */
public class P5 extends AppCompatActivity {
    /**
     * Countdown length in seconds, set to 35 in onCreate; it also scales progress, since dividing
     * the remaining milliseconds by duration * 10 maps the full span onto 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Exercise name for this screen: shown as the title, spoken when the countdown ends or right
     * is pressed, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name spoken when the left button leads back to M4.
     */
    String ejercicio0Name;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;

    // Sonido + Voz  -------------------------------------------------------------------------------------------------------------------------
    private TextView textView;
    /**
     * Default preferences holding the "pito" and "voz" switches; both read as true when never
     * stored.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // Pause -------------------------------------------------------------------------------------------------------------------------
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another one (left, right, exit); like isPaused, it makes the
     * next tick cancel the running timer, and onStop skips its auto-pause when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, updated on every unpaused tick; the continue button builds its new
     * timer from this value, so it is the only record of progress across a pause. It stays 0 until
     * the first tick runs.
     */
    private long timeRemaining=0;
    /**
     * The timer currently counting; the continue button replaces it, so code that stops the
     * countdown must go through this field rather than keep an old reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown so onStart resumes it; a pause the
     * user chose leaves it false, and the screen stays paused on return.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preferences file where subscription flags are stored under their item ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //  Ad Admob ------------------------------------------------------------------------------------------------------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item id never saved, so a fresh install counts as unsubscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean set) {
        getPreferenceEditObject().putBoolean(itemId, set).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation locked, turning the device does not recreate the activity, which
        // would rebuild the timer at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Alerta Info Clases ------------------------------------------------------------------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses: the GIF stops at once and the flag makes the
                // next tick cancel the countdown; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(P5.this);
            }
        });

        // Data --------------------------------------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name, read below into the GIF view and forwarded to the detail screen.
        ejercicioGif = "z39.gif";
        // Video id forwarded unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "GzjEFH4ioqY";

        // Ejercicios ------------------------------------------------------------------------------------------------------------------------
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Markers ejer11 through ejer15 are set GONE, so they take no space in the layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Titulo Ejercicio --------------------------------------------------------------------------------------------------------------------------
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen GIF --------------------------------------------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory because the view takes raw bytes; if the
            // file cannot be opened the empty catch lets setup carry on with an empty view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicio --------------------------------------------------------------------------------------------------------------------------
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);

        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red color.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Image --------------------------------------------------------------------------------------------------------------------------
        ImageView icono = (ImageView) findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_06);

        // Info --------------------------------------------------------------------------------------------------------------------------
        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives four string extras under the keys titulo, desc, gif and
                // video; when it covers this screen onStop does not arm a resume because isPaused
                // is already true, so after returning the countdown waits for the continue button.
                Intent youtubeVideoPlayer = new Intent(P5.this, DetailActCls.class);
                youtubeVideoPlayer.putExtra("titulo", title);
                youtubeVideoPlayer.putExtra("desc", desc);
                youtubeVideoPlayer.putExtra("gif", gif);
                youtubeVideoPlayer.putExtra("video", video);
                startActivity(youtubeVideoPlayer);
            }
        });

        // Ads --------------------------------------------------------------------------------------------------------------------------
        // Find the banner ad view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A stored monthly flag of true hides the banner, and the biyearly and yearly flags are
        // read only inside that branch, where they hide it again; a false monthly flag loads an
        // ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Set up the bottom banner ad.
            setUpBottomBanner();
        }

        // Pausa --------------------------------------------------------------------------------------------------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sonido + Voz  -------------------------------------------------------------------------------------------------------------------------
        //numero de segundos que tiene el progressbar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is parsed from a string, giving 35 seconds.
        String num = "35";
        int number = Integer.parseInt(num);
        duration = number;

        // progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains toward the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager.init(P5.this);

        // countdowntimer is an abstract class, so extend it and fill in methods
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With a 100 ms interval, a running tick shows whole seconds, truncated, and sets
                // progress to remaining ms / 350; for example 17,520 ms shows 17 and sets progress
                // 50. If either flag is set, the tick cancels this timer instead and leaves
                // timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress1 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress1);
                    // timeRemaining is written only here and in the continue timer, so a pause
                    // freezes it at the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Pito
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays unless the "pito" switch is stored as false.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces ejercicioName through the speech queue.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens the next step, M5, and the zero transitions suppress the switch animation.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity along with the activities beneath it in
                // the task that share its affinity, not just this screen as left and right do.
                finishAffinity();
            }
        }.start();

        // 'X' Cerrar ejercicio -----------------------------------------------------------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog does not resume, so the
                // continue button must be pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share-----------------------------------------------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser to share a plain-text link; the pause set above stops onStop
                // from arming an automatic resume while the chooser covers the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Boton Continuar -----------------------------------------------------------------------------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The continue phrase is spoken when voice is on, including when onStart
                    // resumes through performClick.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced so it stops writing to the same
                // label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining; pausing at 20,300 ms restarts a 20,300 ms countdown.
                // Progress keeps its scale because duration, not the new length, is still the
                // divisor: 20,300 / 350 gives 58, as before the pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, whistle included.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton Pause-----------------------------------------------------------------------------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer state survives in timeRemaining; setting the flag makes the next tick
                // cancel the running timer.
                gifImageView.stopAnimation();
                isPaused = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Boton left -----------------------------------------------------------------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of counting on after this screen closes.
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to M4 without animation; finish() closes only this activity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Boton right -----------------------------------------------------------------------------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag handling as the left button, so the current countdown cancels itself.
                isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // M5 is the screen the countdown reaches on its own, so skipping only cuts the
                // remaining time short.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on the first start; the GIF restarts on every return, even when the
        // countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener so the same rebuild from
            // timeRemaining, and its spoken cue, are reused.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actively running is paused and marked for resume here; one
        // already paused or cancelled is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation; a running countdown was paused just above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave: it opens the exit dialog and pauses like the X button, and only the
        // dialog's exit button finishes the activity.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the outcome of loading the ad changes nothing else on
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Subscribers get the banner hidden, not removed, so it still receives pause, resume and
        // destroy; the null check guards a layout without that view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog Cerrar Rutina -----------------------------------------------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent window background; the created
         * object is not kept, and the dialog lives on through its listeners.
         */
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen cancelled stops onStop from arming a resume; the activity
                    // then finishes and opens Clase6Nivel2Entreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown from the constructor, so creating the object is all a caller
            // does.
            dialog.show();
        }
    }
}
