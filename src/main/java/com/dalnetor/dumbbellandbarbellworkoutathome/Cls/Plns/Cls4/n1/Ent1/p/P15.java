/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from the
 * app assets, counts down 45 seconds, and then opens M15. The fields isPaused, isCanceled and
 * timeRemaining are shared by the button handlers, the lifecycle methods and the timer callbacks.
 * Every tick checks the two flags, and the continue button builds a new timer from timeRemaining.
 * Left and right skip to M14 or M15. A close dialog can leave for C4N1E1. A bottom banner ad loads
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The screen is locked to portrait, and back presses open the close dialog instead of leaving.
 */
public class P15 extends AppCompatActivity {

    //Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Text and asset names for the exercise; ejercicio0Name is only spoken when the left button
     * moves to M14.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the divisor that scales the remaining time to the
     * progress value.
     */
    private int duration;
    /**
     * Set by pause, info, share, details, close and back, and by onStop; the running timer cancels
     * itself on its next tick once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through left, right or the dialog's exit button, so onStop
     * doesn't mark the countdown for resuming; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice, so a device with this id gets test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any flag that was never saved, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes to disk synchronously before returning; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog also pauses the countdown, which stays paused until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 infoDialog = new DialogInfoClases4Nivel1Entreno1(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name, loaded below as GIF bytes and also passed on to the detail screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory with IOUtils.toByteArray before it is handed to the
        // view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Leave the GIF view empty if the asset can't be read
        }

        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        ImageView imageView = (ImageView) findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int colorId = R.color.colorRojo;
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorId), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can put them into the Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses the countdown and opens DetailActCls with the title,
        // description, GIF name and video id as extras.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //AdMobBanners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; only when all
        // three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView tvPausa = findViewById(R.id.textPausa);
        tvPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "45", so duration is always 45 seconds here.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty toward the other end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds becomes 45000 ms; the timer below ticks every 100 ms.
        long sTime = duration * 1000;

        countDownTimer = new CountDownTimer(sTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and close only set the flags, and the timer cancels itself on its next
                // tick, within 100 ms. onFinish is not called after cancel(), so a paused timer
                // never opens M15.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms is shown as 44 and the display
                    // reaches 0 during the last second.
                    long progress = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(progress));
                    // Dividing by duration*10 scales the remaining time to a 0–100 value:
                    // 45000/450 gives 100, and 22500/450 gives 50.
                    int progress2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the whistle and the spoken exercise name each follow their
                // own setting, and then the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioManual = ejercicioName;
                    ttsManager.initQueue(ejercicioManual);
                }
                progressBar.setProgress(0);
                // Moves on to M15 with no transition animation.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        // The close button opens the confirm dialog and pauses the countdown.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cclsDialog = new DialogCerrarRutina(P15.this);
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
                // Sharing pauses the countdown and offers a plain-text share chooser with the
                // store link.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";//Link of the app
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Continue resumes both the GIF and the countdown; onStart also triggers it through
        // performClick after an interrupted stop.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioManual = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioManual);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the time left at the last tick, so pausing at 30000
                // ms resumes with a 30000 ms timer.
                long sTime = timeRemaining;
                // Cancels the old timer first, so a second press of continue cannot leave two
                // timers running and ticking together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, with duration still used for scaling, so the
                // progress picks up where it stopped: 30000/450 gives 66.
                countDownTimer = new CountDownTimer(sTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long progress = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(progress));
                            int progress2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioManual = ejercicioName;
                            ttsManager.initQueue(ejercicioManual);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself within one tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Speaks the pause message when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioManual = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioManual);
                }
            }
        });

        // Moves back to M14: both flags are set so the timer stops and onStop does not queue a
        // resume.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioManual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioManual);
                }
                // Unlike the end of the countdown, this uses finish(), so only this activity is
                // closed.
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M15 at once, with the same flag handling as the left button and the
        // current exercise name spoken.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioManual = ejercicioName;
                    ttsManager.initQueue(ejercicioManual);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF when the screen becomes visible. A countdown paused by onStop
        // resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once per interrupted stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; a paused or cancelled
        // one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves the screen directly; it shows the close dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cclsDialog = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets back or an outside tap dismiss the dialog, which leaves the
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
                    // Marks the countdown cancelled before finishing, so onStop does not schedule
                    // a resume.
                    isCanceled = true;
                    finish();
                    // Exits the routine by opening C4N1E1 after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                }
            });

            // Dismissing does not resume the countdown; the user has to press continue.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the ad request with the test device id, loads it into the banner and sets a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the activity lifecycle to the banner; the null check covers the case where no
     * banner view was found.
     */
    @Override
    public void onResume() {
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
