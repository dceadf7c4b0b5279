/*
 * Runs one timed exercise screen: onCreate loads the exercise's text and GIF, shows or hides a
 * bottom ad banner from stored subscription flags, and starts a 45-second countdown that updates a
 * counter and a progress bar. Pausing works through the shared isPaused and isCanceled flags,
 * which the next tick reads to cancel its own timer, while timeRemaining keeps the last time shown
 * so the continue button can build a fresh timer from it. When the countdown ends, or an arrow is
 * pressed, the screen can whistle and speak, then moves on to M15 or M14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    /**
     * Filled from string resources in onCreate; ejercicio0Name is spoken when going back to M14,
     * and ejercicioName is spoken when moving on to M15.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every button that interrupts the exercise. Only continuar clears it, and a running
     * timer cancels itself on the first tick that finds it set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through an arrow or the exit dialog, so any pending tick
     * stops the timer instead of touching views.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first such tick and is
     * the start value for the timer that continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // get the preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; this file is separate from the default preferences that hold the
        // sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get the preference editor object which can be use to
    // edit and commit changes in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    // Method to check if User is subscribed to MembershipId or not.
    public boolean getSubscribeItemValueFromPref(String membershipId) {

        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(membershipId, false);
    }

    // save the Subscription Value to pref.
    // value - true / false
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; the
                // countdown resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(P15.this);
            }
        });

        // ejercicio0Name is a different string from ejercicioName.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Local copies are captured by the info listener below and passed as extras to
        // DetailActCls.
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. An IOException is
        // swallowed, so the screen then simply shows no animation, and the later start and stop
        // calls still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView num = (ImageView)findViewById(R.id.ejer15);
        num.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        num.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clases = (ImageView)findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthlyId flag is true, because the nested checks
        // only set the same GONE state again. setUpBottomBanner runs only when the monthlyId flag
        // is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {setUpBottomBanner();}

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" flags are read from the default preferences, not from PREF_FILE,
        // and both count as on when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, so 45 gives 45000 ms below.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 100 ms tick below makes pausing take effect within about a tenth of a second.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows 44 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration * 10 scales to 0–100. With duration 45 it is 450, so
                    // 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                    final int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is done here rather than in the buttons. The timer stops itself on
                    // the first tick after a flag is set, leaving timeRemaining at the last
                    // unpaused value.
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
                Intent go = new Intent(P15.this, M15.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so leaving the next screen does not come back here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the system back press, the close button pauses the countdown before asking
                // whether to leave.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override   
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details" + "?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the button itself, onStart calls this handler through performClick, so
                // returning to the foreground also speaks the continue prompt when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot the remaining time before cancelling the old timer, so a late tick
                // cannot overwrite the resume point.
                long tim = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the original's tick and finish logic but starts
                // from the saved time. The progress still uses the full duration, so resuming at
                // 20000 ms shows 44.
                countDownTimer = new CountDownTimer(tim, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0–100 scaling as the first timer, based on the full duration
                            // and not on the shortened start time.
                            final int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                        Intent go = new Intent(P15.this, M15.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer is cancelled on its next tick, and
                // continuar later starts a new one.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonIz = (ImageView)findViewById(R.id.left);
        buttonIz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused so a pending tick cancels the timer before
                // this screen is finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent left = new Intent(P15.this, M14.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                // Unlike the automatic finish, this closes only this activity.
                finish();
            }
        });

        ImageView buttonDe = (ImageView)findViewById(R.id.right);
        buttonDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent right = new Intent(P15.this, M15.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs just after onCreate, where resumeOnStart is still false, so the first
        // start only restarts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is suspended and flagged for resumption. A user
        // pause or an exit stays as it was when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override    
    public void onBackPressed() {
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
   }

    /**
     * Builds and shows its dialog entirely inside the constructor, so callers just instantiate it
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show
            // around the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override   
                public void onClick(View v) {
                    // isCanceled makes sure no later tick of a live timer touches the views after
                    // the screen is finished.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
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

        // Marks DEVICE_ID as a test device in the ad request before the banner loads.
        AdRequest adRequestBottom = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
        mBottomBanner.setAdListener(new AdListener() {

            // Call when ad is loaded and ready to show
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

        // Forwards the activity lifecycle to the banner, also when setUpBottomBanner never ran
        // because the banner was hidden.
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

            // Releases the banner's resources when the activity is destroyed; it is not used again
            // afterwards.
            mBottomBanner.destroy();
        }
    }
}
