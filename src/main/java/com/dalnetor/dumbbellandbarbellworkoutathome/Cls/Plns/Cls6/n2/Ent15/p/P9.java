/*
 * Runs one timed exercise step of a workout plan. It shows the exercise title and an animated GIF
 * from the app assets, then counts down 40 seconds on a text label and a reversed progress bar.
 * When the countdown ends it whistles, speaks the exercise name and opens M9. The info, share,
 * close, pause and back actions set isPaused, and the running timer cancels itself on its next
 * tick when it sees that flag. The continue button builds a fresh timer from timeRemaining, the
 * value both timers' ticks keep updated, and onStop and onStart use resumeOnStart to stop and
 * restart a countdown that was still running. A bottom banner ad loads unless one of three
 * subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It is used both to build the total milliseconds and as
     * the divisor that turns remaining milliseconds into the bar value.
     */
    private int duration;
    private TextView textView;
    /**
     * Filled once in onCreate and then read by the detail screen extras, the spoken prompts and
     * the left-arrow prompt (ejercicio0Name).
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Every interrupting action sets this. Each tick checks it, so a pause takes effect within one
     * 100 ms tick rather than at the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, or exit in the close dialog). It keeps
     * onStop from scheduling a resume. Only the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-until-finished seen by a running tick. It holds 0 until the first tick and
     * is the starting length of every timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running. onStart consumes it
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * A named file, separate from the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // The false default means a key that was never written counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, so a read straight afterwards sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused freezes the countdown while the info
                // dialog is open. Nothing in this handler resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(P9.this);
            }
        });

        // The same local is reused for two different resource strings. Only the fields keep the
        // results.
        String ejercicio = getResources().getString(R.string.z78);
        ejercicio0Name = ejercicio;
        ejercicio = getResources().getString(R.string.z01);
        ejercicioName = ejercicio;
        String desc = getResources().getString(R.string.Desc_z01);
        ejercicioDesc = desc;
        // The file name serves both as the asset path opened below and as the "gif" extra sent to
        // the detail screen.
        String gif = "z01.gif";
        ejercicioGif = gif;
        String video = "qcRAk5ydfu0";
        ejercicioVideo = video;

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback. If the asset can't be read, the
        // exception is dropped, the view gets no bytes and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints this step's marker red with SRC_IN, so the drawable's shape keeps only the tint
        // color.
        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies are captured by the anonymous listener below. Later changes to the fields
        // would not reach the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout imageButton = findViewById(R.id.info);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives its content through four string extras keyed
                // "titulo", "desc", "gif" and "video".
                Intent mIntent = new Intent(P9.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", g);
                mIntent.putExtra("video", v);
                startActivity(mIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and then no ad request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound ("pito") and voice ("voz") switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "40";
        duration = Integer.parseInt(seconds);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the remaining
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long happens before the multiply, so 40 gives 40000 ms without int
        // arithmetic.
        long durationInMillis = (long) duration * 1000;

        // Ticks every 100 ms. For example, at 30000 ms left, 30000 / 400 = 75, and at 39950 ms,
        // integer division gives 99.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms displays as 39 and the last partial
                    // second displays as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how pausing works: the timer stops itself. timeRemaining keeps the
                    // value from the previous unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                boolean sound = sharedPref.getBoolean("pito", true);
                if (sound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Clears the bar before leaving, since the last tick may have left a small
                // non-zero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                P9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the same task,
                // unlike the arrow buttons, which finish only this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog and setting isPaused freezes the timer. Its "continue" and
                // close buttons only dismiss it, so the countdown stays paused until the on-screen
                // continue button is pressed.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text body through the system chooser. The timer is paused
                // first and stays paused on return.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt before restarting, following the same "voz" switch as
                // the other prompts.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the earlier timer and builds a new one from the last saved remaining
                // time. The bar still scales against the full duration, so the percentage continues
                // from where it stopped.
                long remaining = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when continue is pressed
                // while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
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

                    // Like the first timer, this path follows the "pito" and "voz" settings.
                    public void onFinish() {
                        boolean sound = sharedPref.getBoolean("pito", true);
                        if (sound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        P9.this.overridePendingTransition(0, 0);
                        // Ends the same way as the first timer, with finishAffinity and a move to
                        // M9, so both paths leave identical state.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing keeps isCanceled false, so a later onStop sees isPaused true and does
                // not mark the countdown for resumption.
                gifImageView.stopAnimation();
                isPaused = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes any remaining tick cancel the timer and
                // stops onStop from arming a resume.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces the previous step's name (ejercicio0Name) while moving back to M8.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent rest = new Intent(P9.this, M8.class);
                startActivity(rest);
                P9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to M9 with the same spoken name that
                // onFinish uses, but without the whistle.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent ent = new Intent(P9.this, M9.class);
                startActivity(ent);
                P9.this.overridePendingTransition(0, 0);
                // Only this activity is finished here, whereas the countdown's natural end uses
                // finishAffinity.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused.
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler means an automatic resume also speaks the resume prompt
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is remembered. A user-paused or cancelled screen comes back
        // exactly as it was left.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its buttons can set the activity's isCanceled and call finish and
     * startActivity directly. All of its work happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that onStop, which runs as the
                    // activity goes away, does not arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity( new Intent(getApplicationContext() , Clase6Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The empty listener callbacks below
        // leave loading results unhandled.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden for subscribers, so these
        // lifecycle calls also reach a banner that never loaded an ad.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
