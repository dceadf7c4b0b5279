/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 40 seconds on a text view and a progress bar before opening the
 * next step screen. The running CountDownTimer is stopped only through the shared flags isPaused
 * and isCanceled: each tick checks them and cancels the timer itself, while timeRemaining keeps
 * the last ticked value so the continue button can build a fresh timer from it. Pause, info,
 * share, close and back set isPaused, and the arrows set both flags and jump to a neighbouring
 * step. Lifecycle callbacks halt the countdown when the screen stops, restart it on return, and
 * pass pause, resume and destroy on to the bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * ejercicioName is spoken when the countdown ends or the right arrow is pressed, while
     * ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor duration * 10 in the progress formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the timer does not stop at once but
     * cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through the arrows or the exit button; the continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    // Sharepref --> check subscriber or not
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private preference file (mode 0), separate from the
     * default preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Any key never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean data) {
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        getPreferenceEditObject().putBoolean(key, data).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids rotation recreating the activity, which would run onCreate again
        // and start a new timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ImageView0 = (ImageView) findViewById(R.id.buttonInfoClases);
        ImageView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF is frozen and the pause flag set before the info dialog is built;
                // nothing here clears isPaused, so the countdown stays halted until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno11 DialogInfoClases6Nivel3Entreno11 = new DialogInfoClases6Nivel3Entreno11(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView TextView1 = (TextView) findViewById(R.id.titulo);
        TextView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view stays without an
        // animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Images
        ImageView ImageView11 = (ImageView) findViewById(R.id.ejer11);
        ImageView11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with the red colour resource.
        ImageView11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView ImageView12 = (ImageView) findViewById(R.id.image);
        ImageView12.setImageResource(R.drawable.clases_06);

        // Info
        final String titu = ejercicioName;
        // Final copies let the anonymous listener read them; they go to the detail screen as
        // extras under the keys titulo, desc, gif and video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(P11.this, DetailActCls.class);
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", g);
                info.putExtra("video", v);
                startActivity(info);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below runs 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by half a turn mirrors the direction in which the bar's fill grows and shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Get an instance of the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(P11.this);


        // Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer from inside its own tick,
                    // leaving timeRemaining at the value of the last live tick.
                    this.cancel();
                }
            }

            // Reached only if the timer was never cancelled: optional whistle, optional spoken
            // exercise name, then the next step screen with no transition animation.
            public void onFinish() {

                // Both sound settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the next step starts without earlier screens behind it.
                P11.this.finishAffinity();

            }
        }.start();


        // buttonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and sends a plain-text link built from the fixed
                // package name through the system chooser; the countdown stays paused afterwards.
                gifImageView.stopAnimation();
                isPaused = true;

                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // buttonClose
        ImageView ImageView = (ImageView) findViewById(R.id.buttonClose);
        ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and halts the countdown; the dialog's close and
                // continue buttons only dismiss it, so the user must still press the continue
                // control to resume.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;

             }
        });


        // START TTSManager
        ImageView ImageView4 = (ImageView) findViewById(R.id.continuar);
        ImageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume phrase before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                // START GIF + TIMER
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled, and a new one starts from the last saved remaining
                // time rather than resuming the old one.
                final long timeLeft = timeRemaining;

                // Cancelling first keeps at most one live timer writing to the views; without it,
                // pressing continue while the countdown is running would leave two timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement keeps the 100 ms step and the same progress formula, so the bar
                // carries on from where it stopped: 18000 ms left gives 18000 / 400 = 45.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer, whistle included.
                        P11.this.finishAffinity();


                    }
                }.start();

            }
        });


        // PAUSE TTSManager
        ImageView ImageView2 = (ImageView) findViewById(R.id.pausa);
        ImageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String voz = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(voz);
                    }

                }
        });


        // Left
        ImageView ImageView5 = (ImageView) findViewById(R.id.left);
        ImageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself on its next tick instead
                // of firing onFinish and opening M11 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                // Left goes to M10 and right to M11, each closing only this activity with finish
                // rather than finishAffinity.
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // Right
        ImageView ImageView6 = (ImageView) findViewById(R.id.right);
        ImageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same handling as the left arrow, but it speaks the current exercise name and
                // opens M11.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start right
        // after onCreate.
        gifImageView.startAnimation();

        // Resumes once after an interrupted countdown by clicking continue in code, which builds a
        // new timer from timeRemaining and also speaks the resume phrase when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming, so a countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit confirmation and pauses, and leaving
        // happens only through the dialog's exit button.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * DialogCerrarRutina
     */
    private class DialogCerrarRutina {

        /**
         * Builds a titleless dialog with a transparent window background and shows it at the end
         * of the constructor, so creating an instance is enough to display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops any timer still alive from reaching onFinish; this
                    // activity is finished and the plan screen Clase6Nivel3Entreno11 is started
                    // with the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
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

    /**
     * Banner
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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

        // The banner follows the activity's lifecycle; the null check covers calls made before
        // onCreate has assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner stops its work while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the banner releases it together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
