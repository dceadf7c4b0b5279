/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise name and a looping
 * GIF, counts down forty seconds with a text readout and a progress bar, then opens M7 after an
 * optional whistle and spoken name. The pause, continue, previous, next, info, share and close
 * controls all work through two shared flags, isPaused and isCanceled. The running timer checks
 * these flags on every tick and cancels itself when either is set. Continuing builds a new timer
 * from timeRemaining, while onStop and onStart share resumeOnStart to pause and later auto-resume
 * a running countdown; a bottom ad banner loads only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 40 in onCreate; it is also the base of the divisor for
     * the progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; each tick cancels the timer while it is true,
     * and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the close dialog's exit; together with isPaused
     * it makes onStop skip its pause-and-resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value, so up to one 100 ms tick interval can be counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;


    /**
     * Preferences file that holds the subscription flags, separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns only after the write has finished.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and build a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when moving back to M6; ejercicioName titles the screen and is
        // spoken on finish and on next.
        ejercicio0Name = this.getResources().getString(R.string.z56);
        ejercicioName = this.getResources().getString(R.string.z53);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z53);
        // Asset file read below and passed on to the detail screen; the video id is only passed
        // on.
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";


        // Hides five of the layout's image views for this screen.
        ejer11= findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView ejerc = findViewById(R.id.titulo);
        ejerc.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory, because GifImageView takes the GIF as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
            // Ignored: the screen works without the animation
        }

        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ImageView ejer7= findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgdet = findViewById(R.id.image);
        imgdet.setImageResource(R.drawable.clases_16);

        // Local final copies that the anonymous info listener captures.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The next tick cancels the timer. Returning from DetailActCls does not resume on
                // its own, because onStop finds isPaused already set and leaves resumeOnStart
                // false, so the user resumes with continue.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intentRight = new Intent(P7.this, DetailActCls.class);
                intentRight.putExtra("titulo", title);
                intentRight.putExtra("desc", description);
                intentRight.putExtra("gif", gifName);
                intentRight.putExtra("video", videoId);
                startActivity(intentRight);

            }
        });


        ImageView infoclase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the same way as the info row; the helper is given this activity as its
                // context, and the instance is not kept.
                DialogInfoClases16NoEquip info = new DialogInfoClases16NoEquip(P7.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; an ad is
        // requested only when all three are false. The flags are read from PREF_FILE, not from the
        // default preferences.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        TextView p = findViewById(R.id.textPausa);
        p.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds, so duracion below is 40000 ms, with a tick every 100 ms.
        String num = "40";
        duration = Integer.parseInt(num);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. The flag is checked here, and the timer
                // cancels itself on its next tick, leaving timeRemaining at the last value stored
                // below.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, giving a value that falls from 100 to 0:
                    // 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs when the countdown reaches zero: the whistle and the name follow the settings,
            // then M7 opens with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String lista = ejercicioName;
                    ttsManager.initQueue(lista);
                }

                progressBar.setProgress(0);
                Intent nextIntent = new Intent(P7.this, M7.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from M7 does not return to them.
                finishAffinity();
            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses. Dismissing the dialog leaves isPaused true,
                // so the countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;


                // The local variable named Intent hides the class name, so the class and its
                // constants are written fully qualified; the text is shared through the system
                // chooser.
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(Intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks sn_weiter when speech is on; this also happens when onStart resumes
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String lista = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lista);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Holds the last remainder that a tick stored; it is still 0 if no tick has stored
                // one yet.
                final long duracion = timeRemaining;
                // Starts a fresh timer from the saved remainder. The paused one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, with duration still 40,
                // so progress keeps the full-length scale: 20000 ms left still shows 50.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {

                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String lista = ejercicioName;
                            ttsManager.initQueue(lista);
                        }

                        progressBar.setProgress(0);
                        Intent nextIntent = new Intent(P7.this, M7.class);
                        startActivity(nextIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and sets the flag; the timer itself is cancelled on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String lista = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(lista);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the next tick cancels the timer and onStop does not
                // arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String previousName = ejercicio0Name;
                    ttsManager.initQueue(previousName);

                }


                // Unlike onFinish, only finish() is used, so the activities below this one stay
                // open.
                Intent left = new Intent(P7.this, M6.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like previous, but speaks ejercicioName and opens M7, the same screen that
                // onFinish opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String right = ejercicioName;
                    ttsManager.initQueue(right);

                }

                Intent right = new Intent(P7.this, M7.class);
                startActivity(right);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which restarts the countdown from
            // timeRemaining and speaks sn_weiter when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled now instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same confirm dialog as the close button and
        // pauses.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; creating the object is all that callers do.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog and the countdown stays paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own background shows.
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
                    // With isPaused already set by the caller, setting isCanceled too means onStop
                    // does not arrange a resume; the activity then finishes and opens Cl16Act.
                    isCanceled = true;
                    P7.this.finish();
                    startActivity(new Intent(getApplicationContext(), Cl16Act.class));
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
        // The request marks DEVICE_ID as a test device; both listener methods do nothing.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // onCreate assigns mBottomBanner even when it is hidden, so the banner is paused, resumed
        // and destroyed along with the activity.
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
