/*
 * Runs one timed exercise step of a class routine. It shows the exercise name and GIF, counts 40
 * seconds down on a text view and a progress bar, then whistles and speaks according to the "pito"
 * and "voz" preferences and opens M11. Pausing only sets isPaused; the next tick then cancels the
 * running timer, and timeRemaining keeps the last tick's value so the continuar button can build a
 * fresh timer from it. onStop pauses a running timer and sets resumeOnStart, and onStart replays
 * the continuar click to resume. The arrows jump to M10 or M11, close and back open a confirm
 * dialog, and a banner ad loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise, with its countdown, pause and resume controls, navigation and an
 * optional banner ad.
 */
public class P11 extends AppCompatActivity {

    //AdMob Bottom platform
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Shared preference filename
    public static final String
            PREF_FILE = "MyPrfDB";

    /**
     * Speaks the exercise names and the pause and resume cues when "voz" is enabled.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; onTick reads it and cancels its own timer on
     * the next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, not just paused, so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; continuar starts its replacement timer from this
     * value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes only in that case.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, used for the start value and for scaling progress.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken when moving back to M10; ejercicioName is shown as the title and
     * spoken on finishing or moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Opens the "MyPrfDB" file in mode 0 (private), where subscription flags are kept as booleans.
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
     * Returns false for any key never saved, which makes the banner load.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read straight after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z15);

        ejercicioName = getResources().getString(R.string.z16);
        ejercicioDesc = getResources().getString(R.string.Desc_z16);
        ejercicioGif = "z16.gif";
        ejercicioVideo = "Nevs3w-r_bs";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole asset into memory because GifImageView takes the animation as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_09);

        // Final copies so the click listener below can capture them.
        final String ta = ejercicioName;
        final String de = ejercicioDesc;
        final String gi = ejercicioGif;
        final String va = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing before leaving means onStop will not set resumeOnStart, so returning
                // from the detail screen leaves the timer paused until continuar.
                isPaused = true;

                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra("titulo",ta);
                intent.putExtra("desc",de);
                intent.putExtra("gif",gi);
                intent.putExtra("video",va);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when it is true the banner is hidden, and the nested
        // checks only set GONE again; when it is false an ad is requested.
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

        TextView cuentatras = (TextView)findViewById(R.id.textPausa);
        cuentatras.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40-second countdown.
        duration = Integer.parseInt( "40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turns the bar half a turn, so its fill is drawn from the opposite end while the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms. The int product is widened to long after multiplying, which is
        // fine at this size.
        long total = duration * 1000;

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog leaves the timer paused; the user resumes with continuar.
                DialogInfoClases9NoEquip dialog = new DialogInfoClases9NoEquip(P11.this);
            }
        });

        /**
         * TIMER
         **/

        countDownTimer = new CountDownTimer(total, 100) {

            // Called every 100 ms. A pause takes effect here: the timer cancels itself, and
            // timeRemaining keeps the previous tick's value.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39900 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration × 10 = 400, so 40000 ms gives 100, 23450 ms gives 58 and 10000 ms
                    // gives 25. The bar falls linearly from 100 to 0.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining =millisUntilFinished;
                }
            }

            public void onFinish() {

                // Whistle and voice are independent; each defaults to on when the preference was
                // never set.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz1 = sharedPref.getBoolean("voz", true);
                if (voz1) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // finishAffinity also closes the earlier activities of the routine with the same
                // affinity, so M11 becomes the task's root screen.
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created; onStop and onStart then handle
        // going to the background.
        countDownTimer.start();

        /**
         *END TIMER
         **/

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; dismissing the dialog does not resume the timer.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the chooser opens, so the countdown does not run while the user
                // shares.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, urlApp);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume cue. onStart also calls this listener through performClick, so
                // an automatic resume speaks it as well.
                boolean voz2 = sharedPref.getBoolean("voz", true);
                if (voz2) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer so that two timers never tick at the same time on the
                // same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time, for example 23450 ms. Progress keeps the
                // same 400 ms-per-point scale, so the bar continues from 58 and does not jump back
                // to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining =millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" preferences.
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        // Only sets the flag; the running timer cancels itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // isCanceled as well as isPaused, so any pending tick stops the timer and onStop
                // does not set resumeOnStart.
                isCanceled = true;

                boolean voz4 = sharedPref.getBoolean("voz", true);
                if (voz4) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Moves back to M10 and closes only this activity, unlike onFinish.
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz5 = sharedPref.getBoolean("voz", true);
                if (voz5) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens M11 without the whistle.
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click, so the resume happens only once for each
        // stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resuming. A countdown that was already paused
        // or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses and asks for
     * confirmation.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request with the test device id and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);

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
     * Builds and shows the exit confirmation in its constructor; callers keep no reference to the
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the routine as left before finishing, then opens Cl9Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl9Act.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded lifecycle calls even when it is hidden for subscribers.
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
