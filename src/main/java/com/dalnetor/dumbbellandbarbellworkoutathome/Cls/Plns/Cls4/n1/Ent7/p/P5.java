/*
 * Runs one timed exercise screen in a sequence of screens. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds on a text field and a progress bar, and on
 * finish plays an optional whistle and spoken name before moving to M5. Pause, info, share, close
 * and back all set the shared isPaused flag, which the timer's tick checks in order to cancel
 * itself; the continue button builds a new timer from timeRemaining. The left and right arrows set
 * isCanceled and jump to M4 or M5, while onStop and onStart use resumeOnStart so that a running
 * countdown is suspended while hidden and resumed on return. A bottom banner ad is requested only
 * when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused makes the running timer cancel itself at its next tick, and onStop reads it to
     * decide whether a countdown was live.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks that the user has left this step, through an arrow or the exit dialog, so a
     * pending tick cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick. Continue restarts from this
     * value, so it can lag the true remaining time by up to one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it; a pause made by the
     * user leaves it false.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Subscription flags are kept in this named file, which is separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * purchased and the ad is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and reports success, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With portrait locked, rotating the device cannot recreate the activity, which would
        // start a fresh 40 second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView bi = (ImageView) findViewById(R.id.buttonInfoClases);
        bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button stops the GIF and pauses, so the next tick cancels the timer; it
                // stays stopped after the dialog until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to M4, and ejercicioName whenever
        // this screen moves on to M5.
        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Indicator images ejer11 to ejer15 are hidden on this screen; ejer5 below is given the
        // red highlight.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView ti = (TextView) findViewById(R.id.titulo);
        ti.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is ignored: the GIF view stays empty but
        // the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { /*skipped*/ }
        ImageView eje5 = (ImageView) findViewById(R.id.ejer5);
        eje5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps its alpha shape.
        eje5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_04);
        // The final copies let the anonymous listener pass the title, description, GIF asset name
        // and video id to DetailActCls as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout indet = findViewById(R.id.info);
        indet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because isPaused is set before DetailActCls starts, the onStop that follows
                // leaves resumeOnStart false, and returning does not restart the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent verInformacion = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this, DetailActCls.class);
                verInformacion.putExtra("titulo", titulo);
                verInformacion.putExtra("desc", desc);
                verInformacion.putExtra("gif", gif);
                verInformacion.putExtra("video", video);
                startActivity(verInformacion);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if the monthly, biyearly or yearly flag is true, checked in that
        // order; only when all three are false is an ad requested.
        boolean isMonthlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlyItemPurchased) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isBiyearlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlyItemPurchased) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isYearlyItemPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlyItemPurchased) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView tvp = (TextView) findViewById(R.id.textPausa);
        tvp.setText(R.string.preparate);

        // Default preferences hold the "pito" whistle and "voz" voice switches, and both count as
        // on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo =  "40";
        // duration is in seconds: 40 gives millisInFuture of 40000, with a tick every 100 ms.
        duration = Integer.parseInt(tiempo);
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        long countDownInterval = 100L;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10, which is 400 for 40 seconds, maps the remaining
                    // time to a percentage: 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel takes effect lazily: the timer stops itself at the first
                    // tick after the flag is set, and timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On completion, the whistle and the spoken name follow the same preference
                // switches that are used elsewhere.
                boolean playWhistle = sharedPref.getBoolean("pito", true);
                if (playWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean playTts = sharedPref.getBoolean("voz", true);
                if (playTts) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                Intent si = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this, M5.class);
                startActivity(si);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so M5 starts without the earlier screens behind it; the
                // arrow buttons use finish instead.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView bc = findViewById(R.id.buttonClose);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the confirmation dialog and pauses. Choosing to stay only dismisses
                // the dialog, so the countdown remains stopped until continue is tapped.
                new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView bs = (ImageView) findViewById(R.id.buttonShare);
        bs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first and sends the app's store link as plain text; returning
                // from the chooser does not resume the timer.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody1 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody1);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView co = (ImageView) findViewById(R.id.continuar);
        co.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks the resume phrase if voice is on, then clears both flags and
                // replaces the timer with a new one that counts down timeRemaining.
                boolean playTts = sharedPref.getBoolean("voz", true);
                if (playTts) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100L;
                // Cancelling the old timer first keeps two timers from ticking and both reaching
                // onFinish, which would start M5 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the one built in onCreate, so any change to the tick or
                // finish logic must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40, so progress stays relative to the full 40
                            // seconds and not to the shorter timer: resuming at 12000 ms shows 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        boolean playWhistle = sharedPref.getBoolean("pito", true);
                        if (playWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean playTts = sharedPref.getBoolean("voz", true);
                        if (playTts) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent se = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this, M5.class);
                        startActivity(se);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

       ImageView ps = (ImageView) findViewById(R.id.pausa);
        ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag, and the timer stops when its next tick sees it.
                isPaused = true;
                boolean playTts = sharedPref.getBoolean("voz", true);
                if (playTts) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });
        ImageView le = (ImageView) findViewById(R.id.left);
        le.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the timer stop at its next tick instead of updating the
                // views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                boolean playTts = sharedPref.getBoolean("voz", true);
                if (playTts) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                // Left goes back to M4 and speaks ejercicio0Name. Unlike the timer's finish, it
                // closes only this activity.
                Intent le5 = new Intent(P5.this, M4.class);
                startActivity(le5);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView ri = (ImageView) findViewById(R.id.right);
        ri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean playTts = sharedPref.getBoolean("voz", true);
                if (playTts) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                // Right skips ahead to M5 at once and speaks the same name that the finished
                // countdown would.
                Intent ri5 = new Intent(P5.this, M5.class);
                startActivity(ri5);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF animation. A countdown paused by onStop resumes here; one the user
        // paused waits for continue.
        gifImageView.startAnimation();
        // The flag is cleared first, so only a later onStop can request another resume.
        // performClick then runs the continue handler, which speaks its phrase and restarts from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is recorded for resuming; if the user had paused or left, stopping
        // changes nothing but the GIF.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with the DEVICE_ID test device and loads it; both listener callbacks
        // are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The AdView is found in onCreate even when hidden, so it is resumed, paused and destroyed
        // along with the activity whether or not an ad was loaded.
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
     * Construction builds and shows the exit confirmation; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, just like the
            // stay button, and the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit sets isCanceled so a pending tick cancels quietly, finishes this
                    // activity and opens C4N1E7.
                    isCanceled = true;
                    finish();
                    Intent entiii6Intent = new Intent(getApplicationContext(), C4N1E7.class);
                    startActivity(entiii6Intent);
                }
            });
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
