/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 40 seconds with a progress bar and a seconds label. The countdown is
 * shared state: isPaused and isCanceled make a running timer cancel itself on its next tick, and
 * timeRemaining keeps the milliseconds left so the continue button can build a fresh timer from
 * that point. When time runs out, or the right arrow is pressed, the screen moves on to M3; the
 * left arrow goes back to M2. A whistle and spoken text follow the user's sound settings, and a
 * bottom ad banner shows only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by every control that halts the exercise. The running timer reads it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good: the left or right arrow, or the close dialog's exit
     * button. It stops the timer like isPaused, and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It also scales the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the file holding the subscription flags, kept apart from the default preferences
     * that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;


    /**
     * getting the local shared preference object for write/read  in preference
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The application context is used, so the preferences are not tied
        // to this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * getting the local shared preference editor object for write in preference
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * get value about particular subscription item id
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preferences = getPreferenceObject();
        // A key that was never stored reads as false, so with no stored subscription the banner is
        // loaded.
        return preferences.getBoolean(key, false);
    }

    /**
     * save value of particular subscription item in preference
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, and its success result is ignored.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M2. ejercicioName is spoken when moving on
        // to M3, either by finishing or by the right arrow.
        ejercicio0Name = getResources().getString(R.string.z03);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        TextView textViewEjTitle;
        textViewEjTitle = (TextView) findViewById(R.id.titulo);
        textViewEjTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el GIF desde assets
        try {
            // The whole GIF is read into memory and handed to the view. If the asset cannot be
            // opened, the IOException is swallowed and the screen stays without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer3;
        ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // These final copies let the anonymous click listener below capture the values.
        final String titulo, desc, gif, video;
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. On return the countdown stays stopped
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // comercial bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Textview Pausa text change
        TextView textPausa;
        textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" (whistle) and "voz" (speech) switches, and both read
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and empties from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // TTS manager init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 = 40000 ms.
        long startTime = duration * 1000;
        ImageView imageButtonInfoClases;
        imageButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM6(P3.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update ten times a second.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // There is no separate pause call. Each tick checks the flags and cancels this
                // timer, and timeRemaining then keeps the last value it recorded.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the remaining time to 0–100. For example,
                    // 40000 / 400 = 100 and 20000 / 400 = 50, while the label shows 20000 / 1000 =
                    // 20.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {


                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String valor = ejercicioName;
                    ttsManager.initQueue(valor);
                }

                progressBar.setProgress(0);
                Intent intent= new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to earlier screens. The arrow buttons only
                // call finish.
                finishAffinity();
            }
        }.start();

        ImageView imageButtonClose;
        imageButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the pause follows. The timer stops at its next
                // tick, not at once.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare;
        imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageButton;
        imageButton = (ImageView) findViewById(R.id.continuar);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech runs before the pause check, so pressing continue while the countdown is
                // already running still speaks.
                if (sharedPref.getBoolean("voz", true)) {
                    String valor = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valor);
                }

                // Continue does nothing more unless the countdown is paused.
                if (!isPaused) {
                    return;
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;

                // Cancels the old timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish behaviour as the first timer, but starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String valor = ejercicioName;
                            ttsManager.initQueue(valor);
                        }
                        progressBar.setProgress(0);
                        Intent intent= new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView imageButtonPausa;
        imageButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick and leaves
                // timeRemaining for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String valor = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valor);
                }
            }
        });


        ImageView imageButtonLeft;
        imageButtonLeft = (ImageView) findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer before the screen finishes, so it cannot
                // reach onFinish and open M3 behind M2.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String valor = ejercicio0Name;
                    ttsManager.initQueue(valor);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageButtonRight;
        imageButtonRight = (ImageView) findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown early and goes on to M3 without waiting for onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String valor = ejercicioName;
                    ttsManager.initQueue(valor);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so the resume also speaks the continue phrase
            // when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume. A user
        // pause or a cancel is left as it is, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor, and callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exitDialog = dialog.findViewById(R.id.buttonCerrar);
            Button no = dialog.findViewById(R.id.buttonSalir);
            Button si = dialog.findViewById(R.id.buttonContinuar);

            exitDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // This button exits the routine. isCanceled keeps the countdown stopped, and this
            // screen finishes before C1ActM6 opens.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                }
            });
            // This button only dismisses the dialog. The countdown stays paused until continue is
            // pressed.
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    } //dialogCerrarRutina

    /**
     * setting up bottom banner
     */
    private void setUpBottomBanner() {
        // The banner is loaded only from onCreate when no subscription flag is set. The listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * on resume of activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the forwarding of lifecycle calls to the banner. The banner is
        // also paused, resumed and destroyed when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * on pause of activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * on destroy of activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
