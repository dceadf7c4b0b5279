/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from the app assets, counts down 45 seconds on a label and a progress bar,
 * then plays a whistle and/or speaks the exercise name and moves on to M13. The isPaused and
 * isCanceled flags are shared by the screen buttons, the lifecycle callbacks and the timer, which
 * cancels itself on its next tick once either flag is set. timeRemaining keeps the last active
 * tick, so the continue button can rebuild the timer from where it stopped. The arrow buttons jump
 * to M12 or M13, and closing goes through a confirmation dialog back to Clase6Nivel1Entreno15. A
 * bottom ad banner is loaded unless a subscription flag stored in local preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription flags; sound and voice
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as unsubscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks the calling thread until the value is stored; its
     * boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, used both for the timer length and as the divisor that scales
     * milliseconds to progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and navigation actions; the running timer checks them on
     * each tick, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false, isCanceled = false;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Milliseconds left at the last active tick; the continue button restarts the timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity stops while the timer is running, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView open = (ImageView) findViewById(R.id.buttonInfoClases);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and pauses the countdown; only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(P13.this);
            }
        });

        // ejercicio0Name is announced when stepping back to M12, and ejercicioName when the
        // countdown ends or the user steps forward to M13.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Loads the whole GIF into memory before handing it to the view; if the asset cannot be
        // opened, the exception is swallowed and the view stays without an image.
        try {
            AssetManager assets2 = this.getAssets();
            inputStream = assets2.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        int roundColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN replaces the icon pixels with the red colour while keeping the icon's shape.
        ejer13.setColorFilter(roundColor, PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them and pass them as extras to
        // the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Anzeige laden - Start
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is false the banner is loaded whatever the
        // other flags hold, and the nested checks only set GONE again.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        };
        // Anzeige laden - Ende

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds gives waitTime 45000 ms below.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the filled part shrinks from the opposite
        // end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int waitTime = duration * 1000;
        // Ticks every 100 ms so the label and bar update smoothly and a pause is noticed quickly.
        countDownTimer = new CountDownTimer(waitTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 (450), so 45000 ms gives 100 and 22500 ms gives 50;
                    // the label uses integer division, so 44999 ms shows 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }  else {
                    // A tick that finds the screen paused or canceled stops this timer;
                    // timeRemaining then keeps the value of the previous active tick.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {  //it will be called when CountDownTimer finished
                // Both sound preferences default to true, so the whistle and voice play unless the
                // user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName ;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from M13 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the returned object is not
                // needed; the countdown is paused while the dialog is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store-listing text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView Continue = (ImageView) findViewById(R.id.continuar);
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is on, then clears both flags before creating
                // the new timer so its ticks are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the saved remaining time before cancelling, and cancels any old timer so
                // two timers never write to the same label, bar and timeRemaining.
                long timerTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it counts down only the
                // remaining milliseconds while progress is still scaled to the full 45 seconds.
                countDownTimer = new CountDownTimer(timerTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }  else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {  //it will be called when CountDownTimer finished
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName ;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView Pause = (ImageView) findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the running timer stop on its next tick instead of
                // firing onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // finish, not finishAffinity, so only this screen closes when stepping back.
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M13 the same way the countdown ending does, but without the whistle and
        // by finishing only this activity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, even if the countdown
        // itself is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining; with
            // voice enabled this also speaks the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a screen the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close confirmation and pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a custom confirmation dialog from its constructor, using the enclosing
     * activity's fields for the canceled flag and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView CerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            CerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so a pending tick cancels the timer, then finishes
                    // and opens the Clase6Nivel1Entreno15 screen.
                    isCanceled = true;
                    finish();
                    context.startActivity(new Intent(context.getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Anzeige laden - Start
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener methods are empty, so load results and closes are ignored.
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
    // Anzeige laden - Ende

    // Anzeige laden - Start
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and releases its
        // resources together with the screen.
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
    // Anzeige laden - Ende
}
