/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise strings and
 * GIF, hides the ejer8 to ejer15 icons, shows a banner ad unless a subscription flag is stored,
 * and starts a 25-second countdown. Every pause path works through the shared isPaused and
 * isCanceled flags, which each timer tick checks before cancelling itself. The continuar handler
 * restarts a fresh timer from timeRemaining, which every running tick updates. When a countdown
 * ends, or an arrow is pressed, the screen speaks and whistles according to the "pito" and "voz"
 * settings and opens M4 or M5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.DialogInfoClases6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences in sharedPref that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left arrow leaves for M4, while ejercicioName is spoken when moving on to
     * M5.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor base that scales remaining
     * milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Pause and cancel are flags rather than direct timer calls, so a running timer stops at its
     * next tick, at most 100 ms later; isCanceled is set only when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a running tick, and the starting length of the timer the
     * continuar handler builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically but
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // An absent key reads as false, so a device with no stored purchase shows the banner.
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is fixed, so rotation never recreates the activity and never resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before the info dialog opens stops the countdown while it is shown; only
                // continuar restarts it.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno21(P5.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z84);

        ejercicioName = this.getResources().getString(R.string.z88);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";

        ejercicioVideo = "rOk4p4_Rjdc";

        // Only the ejer icons up to ejer7 stay visible in the shared layout; ejer8 to ejer15 are
        // removed from layout with GONE.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // If the asset cannot be opened or read, the empty catch leaves the GIF view without
            // an image and setup carries on.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Local copies taken now are what the info listener sends to DetailActCls as the titulo,
        // desc, gif and video extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, so the first timer runs for 25 * 1000 = 25000 ms.
        duration = Integer.parseInt("25");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is set up before the timer starts, since onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);

        long millis = duration * 1000;

        // Ticks every 100 ms; the same tick logic is repeated in the timer that continuar creates.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // The timer cancels itself from inside a tick, so timeRemaining keeps the
                    // value from the last running tick.
                    cancel();
                } else {

                    // Integer division truncates, so 24999 ms shows "24".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 = 250, so 25000 ms gives 100 and 12500 ms gives 50,
                    // a percentage of the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {

                    String title = ejercicioName;

                    ttsManager.initQueue(title);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back does not return to earlier exercise screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens first and the timer stops at its next tick; closing it without
                // exiting leaves the countdown paused.
                new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonItShare = findViewById(R.id.buttonShare);
        buttonItShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Pausing keeps the countdown from running on while the share chooser covers the
                // screen.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the sn_weiter string whenever voz is on, including when onStart replays
                // this click.
                if (sharedPref.getBoolean("voz", true)) {

                    String title = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(title);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Resumes from the last value a running tick stored, e.g. 14300 ms after pausing
                // at 14.3 s.
                long millis = timeRemaining;

                // The earlier timer is cancelled and a new one is created.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {

                        String title = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(title);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only the flag is set; the running timer sees it on its next tick and cancels,
                // keeping timeRemaining for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String title = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(title);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled also keeps onStop from arming resumeOnStart while this screen
                // is leaving.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;

                    ttsManager.initQueue(title);
                }

                // Unlike onFinish this uses finish, so only this activity is closed.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same as the left arrow, but moves forward to M5 and announces ejercicioName.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;

                    ttsManager.initQueue(title);
                }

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
        // The GIF is restarted on every start even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click is replayed so the resume happens once per stop and start
            // cycle.
            resumeOnStart = false;
            // Reuses the continuar handler so speech, GIF and a new timer from timeRemaining
            // follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the timer is live; a user pause or a cancel is left as it was and not
        // resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the tick check would otherwise keep the timer alive until
            // the next tick while in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving; the default back behaviour is not
        // called.
        new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses the dialog, like the two dismiss
            // buttons, so the timer stays paused.
            dialog.setCancelable(true);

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

                    // isCanceled keeps any tick that is still pending from doing more work and
                    // keeps onStop from arming a resume.
                    isCanceled = true;

                    finish();
                    // Finishing first and then starting Clase6Nivel2Entreno21 leaves the exercise
                    // screen and returns to that class screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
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

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Both listener callbacks are empty, so load and close events do nothing beyond the view's
        // own handling.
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
        // The null checks guard the forwarding of pause, resume and destroy to the banner view,
        // which is assigned in onCreate.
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
}
