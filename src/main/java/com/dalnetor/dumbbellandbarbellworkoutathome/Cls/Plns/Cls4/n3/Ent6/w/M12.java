/*
 * Runs one timed exercise screen: it shows the exercise title and its animated GIF, counts down 40
 * seconds with a number and a progress bar, and then opens P13. Pausing sets a flag that the
 * running timer's ticks read, and resuming builds a new timer from the last stored remaining time.
 * onStop and onStart use the same pair of steps to halt the countdown while the screen is hidden
 * and restart it on return. The arrows open P12 or P13 early, and the close button and Back open
 * an exit dialog. Speech and a whistle follow the "voz" and "pito" default preferences, and a
 * bottom ad banner appears unless a subscription flag is set in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Stays null until onCreate creates it after all listeners are registered; the handlers that
     * speak only run on later clicks, by which time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds; the starting timer, the progress formula and the
     * restarted timers all derive from it.
     */
    private int duration;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any tick still pending cancels its timer instead of
     * updating views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick shown, and the start value for every resumed timer; it
     * is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a running countdown, so onStart resumes it; a countdown the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * GETTING REFERENCE OF SHARED PREFERENCE
     **/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app; this file holds only subscription flags, while
        // "voz" and "pito" are read from the default preferences.
        SharedPreferences prefencePack = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return prefencePack;
    }

    /**
     * GETTING  EDIT INSTANCE OF SHARED PREFERENCE
     **/
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();

        return editor;
    }

    /**
     * GETTING  SUBSCRIPTION STATUS FROM SHARED PREFERENCE
     **/
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return pref.getBoolean(key, false);
    }

    /**
     * SAVING SUBSCRIPTION STATUS TO SHARED PREFERENCE
     **/
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to storage before returning, so a read made right after sees the new
        // value.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and pauses the timer; the countdown
                // stays paused until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Passed unchanged, with the title, description and GIF asset name, as the "video" extra
        // to DetailActCls.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be read, the
            // view gets no image and the screen still builds normally.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearlayout = findViewById(R.id.info);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40"); // 40 seconds

        /***Initialize admobbanner***/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //To check item subscribed or not , item subscribed will not shows ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three subscription keys being true hides the banner;
            // setUpBottomBanner runs only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the views again.
                isCanceled = false; // Reset cancellation flag
                long remaining = timeRemaining;
                // Cancelling the previous timer first keeps two timers from ticking and finishing
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag. The next tick, within about 100 ms, sees the
                        // flag and cancels itself, so onFinish is not reached. timeRemaining keeps
                        // the last value shown, and resuming starts a fresh timer from it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer, so a resumed countdown
                            // continues the bar where it stopped.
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
                // The preference defaults to true, so speech is on until the user turns it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the prompt is queued; the timer keeps running until its
                // next tick sees the flag and cancels itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the next tick cancels the countdown, because this activity
                // finishes right after starting P12.
                isPaused = true;
                isCanceled = true; // Set cancellation flag

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the prompt followed by the current exercise's own name, while the
                    // right arrow and the normal finish speak the next exercise's name.
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent2 = new Intent(M12.this, P12.class);
                startActivity(intent2);
                // Passing 0, 0 removes the transition animation, so the next screen replaces this
                // one without a visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set cancellation flag

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent2 = new Intent(M12.this, P13.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; leaving is decided in the dialog, and dismissing it leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a chooser for any app that accepts plain text, sending the store page
                // address as the text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is mirrored and shrinks from the opposite side as
        // time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 = 40000 ms of countdown.
        long timerDuration = duration * 1000;

        // Started last, after progressBar and textView are found, because onTick writes to both
        // from its first tick; ticks arrive every 100 ms.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining time to a percentage: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100, 20000 ms gives 50 and under 400 ms gives 0.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click reuses the continue handler, which cancels any old timer,
            // starts a new one from timeRemaining and speaks the resume prompt if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted here; cancelling directly stops it
        // at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass, so Back opens the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is true, which is also its default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        // Reaching the end of the countdown moves on the same way the right arrow does, but also
        // plays the whistle.
        Intent intent = new Intent(this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog from its constructor; creating an instance is all the
     * caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent window background, so only the dialog layout's own shapes are
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and the continue button only dismiss the dialog, and the
                    // countdown stays paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the activities finish, so any tick still queued
                    // cancels the timer instead of touching views.
                    isCanceled = true; // Set cancellation flag before finishing activities
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // and C4N3E6 is then started as the screen to land on.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E6.class));
                }
            });

            continuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * BANNER
     **/
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The ad listener is attached after the request starts loading; both of its callbacks are
        // empty, so loading or closing an ad has no effect on the screen.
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

    //**To show adview***/

    @Override
    public void onResume() {
        // The banner follows the activity's lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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

    /**
     * ADMOB id and sharedPref id
     **/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that getPreferenceObject and getPreferenceEditObject open for
     * the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
}
