/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts 40 seconds down on a text view and a progress bar, then plays a whistle and speech per
 * the "pito" and "voz" settings and opens M11. The countdown is steered by two shared flags,
 * isPaused and isCanceled, which the pause, navigation, dialog and lifecycle handlers set; a
 * running timer cancels itself on its next tick once either is set. The continue button starts a
 * fresh timer from timeRemaining. onStop and onStart use resumeOnStart to halt and later resume a
 * timer that was running when the screen was hidden, and a bottom ad banner is shown unless a
 * stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and navigation handlers and by onStop; only the
     * continue handler clears it, so a paused screen stays paused until that button is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit-dialog handlers before leaving the screen; also cleared only
     * by the continue handler.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a running tick saw; it starts at 0 and is the start value of every
     * timer the continue handler builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running timer and the next onStart, which uses it
     * to resume automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and is the divisor basis
     * for the progress percentage.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean val) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemName, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M10, and ejercicioName is the title and is
        // spoken when moving on to M11.
        ejercicio0Name = getResources().getString(R.string.z90);
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory before the view can animate it; if it cannot
            // be opened, the view stays without an animation and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);

        // Final copies let the anonymous click handler capture the exercise values.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            // The GIF and the timer are halted before the detail screen opens. Since isPaused is
            // already true when onStop runs, the timer is not auto-resumed on return.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P11.this, DetailActCls.class);
                myIntent.putExtra("titulo", titleText);
                myIntent.putExtra("desc", descText);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is removed from the layout and the
        // nested checks hide it again; otherwise setUpBottomBanner requests an ad.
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

        // "pito" and "voz" are read here with a default of true, so sound and speech are on until
        // the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String seg = "40";
        // The constant string parses to 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(seg);
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long end = duration * 1000;

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog helper is built with this activity as its context; the timer stays
                // paused until continue is pressed.
                DialogInfoClases18NoEquip dialogInfoClases18NoEquip = new DialogInfoClases18NoEquip(P11.this);
            }
        });

        // Ticks every 100 ms. The text shows whole seconds truncated, e.g. 39950 ms left shows 39.
        countDownTimer = new CountDownTimer(end, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or cancel flag makes it cancel itself on its next tick, up to 100 ms
                // later, and onFinish is then not run. timeRemaining keeps the last value seen
                // here, so a resume restarts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int perc = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(perc);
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
                    String valorVorbereiten = ejercicioName;
                    ttsManager.initQueue(valorVorbereiten);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(P11.this, M11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the timer like the info button, so returning from the chooser leaves
            // it paused.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spoken "continue" cue depends on the "voz" setting, like every other spoken
                // cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String valorSn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valorSn);
                }

                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;
                // Resuming starts a new timer from the saved remaining time; the old one is
                // cancelled first. Like the first timer, this one's onFinish follows the "pito" and
                // "voz" settings.
                long end1 = timeRemaining;

                // Cancelling first keeps a single timer alive. If the button is pressed while a
                // timer is still running, two timers would otherwise both update the views and
                // both open M11.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(end1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same stop rule as the first timer, and the percentage still uses the
                        // full duration. Resuming at 12000 ms shows 12000 / 400 = 30 at first.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int perc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(perc);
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
                            String valorVorbereiten = ejercicioName;
                            ttsManager.initQueue(valorVorbereiten);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P11.this, M11.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; it sees isPaused on its next tick and
                // cancels itself, leaving timeRemaining at that tick's value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String valorSn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valorSn);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops itself before this activity
                // finishes; neither onFinish nor onStop's auto-resume path runs afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String valorVorbereiten = ejercicio0Name;
                    ttsManager.initQueue(valorVorbereiten);
                }

                // Goes back to M10 with no transition animation; finish closes only this activity,
                // unlike onFinish.
                Intent myIntent = new Intent(P11.this, M10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips ahead to M11 at once, announcing the same name onFinish would announce.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String valorVorbereiten = ejercicioName;
                    ttsManager.initQueue(valorVorbereiten);
                }

                Intent myIntent = new Intent(P11.this, M11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click on the continue button resumes the timer from timeRemaining,
            // including its spoken "continue" cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer still running (neither flag set) is marked for auto-resume. One paused by a
        // button or a dialog stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never leaves directly; it opens the exit confirmation and
     * pauses the timer.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device with the ad request builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The null checks allow for the banner view being absent from the layout; a hidden (GONE)
        // banner is still non-null and still gets these lifecycle calls.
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
     * Exit confirmation for the routine. The constructor builds and shows the dialog, and callers
     * keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the timer; isPaused stays true until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a pending tick cancels the timer
                    // instead of updating views or opening M11; the user is then sent to Cl18Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog is dismissed and the timer stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
