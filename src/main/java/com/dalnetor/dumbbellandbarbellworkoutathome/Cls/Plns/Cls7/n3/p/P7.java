/*
 * An Android screen for one timed exercise step. It shows the exercise title, an animated GIF read
 * from assets, and a 50-second countdown with a progress bar, and it hides the bottom ad banner
 * when a subscription flag is stored. The fields isPaused and isCanceled are shared by both
 * countdown timers: each tick checks them and the timer cancels itself once either is set, while
 * timeRemaining keeps the last tick so the continue button can build a new timer. When the
 * countdown ends, or the right arrow is tapped, the screen moves to M7; the left arrow goes to M6,
 * and leaving through the close dialog returns to C7ActN3. onStop pauses a running countdown and
 * onStart resumes it by clicking the continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Set once in onCreate from string resources and constants; the name is shown as the title,
     * passed to the detail screen and spoken when the step ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only when the left arrow leads back to M6.
     */
    String ejercicio0Name;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the step; a running timer cancels itself on its next tick
     * when this is true.
     */
    private boolean isPaused=false;
    /**
     * Set by the arrows and the exit button so that onStop does not schedule an automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * A separate preferences file from the default preferences read for the "pito" and "voz"
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemSku) {
        return getPreferenceObject().getBoolean(ItemSku, false);
    }

    public void saveSubscribeItemValueToPref(String ItemSku, boolean value) {
        // commit writes the value synchronously before returning.
        getPreferenceEditObject().putBoolean(ItemSku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here only sets the flag; the timer stops on its next tick and restarts
                // only when continue is tapped.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases7Nivel3(P7.this);

            }
        });
        ejercicio0Name=getResources().getString(R.string.z38);
        ejercicioName=getResources().getString(R.string.z78);
        ejercicioDesc=getResources().getString(R.string.Desc_z78);
        // Asset file name read below and also passed to the detail screen as the "gif" extra.
        ejercicioGif="z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array before it is handed to the view; if the
            // asset cannot be read, the view is left without animation and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img = (ImageView)findViewById(R.id.ejer7);
        img.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only its opaque pixels take the color.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        // These final copies are what the detail-screen listener below captures and sends as
        // extras.
        final String name=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout mTvInfo = (LinearLayout) findViewById(R.id.info);
        mTvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                final Intent n_act = new Intent (P7.this, DetailActCls.class);
                n_act.putExtra("titulo", name);
                n_act.putExtra("desc", desc);
                n_act.putExtra("gif", gif);
                n_act.putExtra("video", video);
                startActivity(n_act);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription keys is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView mTextoPausa = (TextView) findViewById(R.id.textPausa);
        mTextoPausa.setText(R.string.preparate);

        ///////////////////////////////INICIO TTS//////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 50 seconds, so millisInFuture below is 50000.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so it appears to
        // drain as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms, so the text and the bar update several times per displayed second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are checked on every tick rather than by stopping the
                // timer directly; this is how listeners that only set the flags stop the
                // countdown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the
                    // 50-second span; for example 25000 / 500 = 50 and 50000 / 500 = 100.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    timeRemaining=millisUntilFinished;
                } else {
                    cancel();
                }


            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent n_act = new Intent (P7.this, M7.class);
                startActivity(n_act);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so M7 is left as the entry point of the routine.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown while the countdown is paused; closing it without exiting
                // leaves the step paused.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The share sheet also pauses the step, which resumes only through the continue
                // button.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is enabled, including when onStart triggers this
                // listener through performClick.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resuming cancels the earlier timer and builds a fresh one from the last recorded
                // tick.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer keeps two timers from ticking at once and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration is unchanged, so progress is still measured against the full 50 s; for
                // example, resuming with 20000 ms left shows 40.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining=millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    // Like the first timer's onFinish, this one plays the whistle and speaks the
                    // exercise name as the "pito" and "voz" settings allow.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent n_act = new Intent (P7.this, M7.class);
                        startActivity(n_act);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the arrows, pause leaves isCanceled false, so continue can resume from
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not mark it for resuming.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent n_act = new Intent (P7.this, M6.class);
                startActivity(n_act);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call used when
                // the countdown ends.
                finish();
            }
        });

        ImageView mSkip = findViewById(R.id.right);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping behaves like the countdown ending, but without the whistle and with a
                // plain finish.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent n_act = new Intent (P7.this, M7.class);
                startActivity(n_act);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /////////////////////////////FIN TTS//////////////////////////////////////////////////

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop, so it is started again each time the screen becomes
        // visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so the resume builds a new timer from timeRemaining
            // just as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for automatic resume; a step the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same close dialog and pauses the
        // step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds and shows the dialog, and its buttons act on the enclosing activity's
     * fields and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dia;
            dia = new Dialog(context);
            dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dia.setCancelable(true);
            dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dia.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView ic = dia.findViewById(R.id.buttonCerrar);
            Button sl = dia.findViewById(R.id.buttonSalir);
            Button cn = dia.findViewById(R.id.buttonContinuar);
            ic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button both only dismiss the dialog, leaving
                    // the countdown paused.
                    dia.dismiss();
                }
            });
            sl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any timer tick that arrives before the activity is
                    // destroyed cancel itself, and keeps onStop from scheduling a resume.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN3.class));
                }
            });
            cn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia.dismiss();
                }
            });
            dia.show();

        }
    }

    ////////////////////////// BOTTOM BANNER AD ///////////////////////////////////////////////////

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adReq = new AdRequest.Builder().addTestDevice(DEVICE_ID ).build();
        mBottomBanner.loadAd(adReq);
        // Both callbacks are empty, so loading or closing an ad triggers nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }
            @Override public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed even when it was hidden for subscribers, because it is assigned in
        // onCreate in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner together with the activity stops its ad activity while the screen is
        // not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the AdView's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
