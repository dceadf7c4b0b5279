/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a text readout and a progress bar,
 * then moves on to the next screen. The countdown is never paused through a timer reference;
 * instead isPaused or isCanceled is set, and the timer's next tick sees the flag and cancels
 * itself. The continue button then builds a fresh timer starting from timeRemaining. onStop
 * interrupts a running countdown and onStart replays the continue click, while the bottom banner
 * ad, hidden for subscribers, gets the pause, resume and destroy calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Test device id passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; it also sets the progress divisor, so the bar stays in 0 to 100
     * for any value.
     */
    private int duration;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; a resumed timer starts from here, so a
     * pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * The live timer; it is replaced each time continue is tapped, so onStop cancels whichever one
     * is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any key never saved reads as false, so a device with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean newValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and blocks until the value is stored.
        editor.putBoolean(subscribeItem, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the workout while the info dialog
                // is open; only the continue button restarts the countdown.
                P3.this.gifImageView.stopAnimation();
                P3.this.isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P3.this);
            }
        });
        this.ejercicio0Name = getResources().getString(R.string.z15);
        this.ejercicioName = getResources().getString(R.string.z32);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset name, read into bytes below and also handed to the detail screen.
        this.ejercicioGif = "z32.gif";
        this.ejercicioVideo = "PCZJbQdYpsI";
        this.ejer11 = (ImageView) findViewById(R.id.ejer11);
        // 8 is View.GONE, so these unused slots take no layout space.
        this.ejer11.setVisibility(8);
        this.ejer12 = (ImageView) findViewById(R.id.ejer12);
        this.ejer12.setVisibility(8);
        this.ejer13 = (ImageView) findViewById(R.id.ejer13);
        this.ejer13.setVisibility(8);
        this.ejer14 = (ImageView) findViewById(R.id.ejer14);
        this.ejer14.setVisibility(8);
        this.ejer15 = (ImageView) findViewById(R.id.ejer15);
        this.ejer15.setVisibility(8);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays blank
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView image2 = (ImageView) findViewById(R.id.ejer3);
        image2.setImageResource(R.drawable.ic_ejercicios);
        image2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Copied into final locals so the anonymous listener can capture them.
        final String title = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                P3.this.gifImageView.stopAnimation();
                P3.this.isPaused = true;
                // The detail screen receives title, description, GIF name and video id as string
                // extras under these keys.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                P3.this.startActivity(intent);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            this.mBottomBanner.setVisibility(8);
        } else {
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds.
        this.duration = Integer.parseInt("40");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half-turn flips the bar so it drains from the opposite side as progress falls.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // 40 * 1000 gives 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((this.duration * 1000), 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag makes this tick cancel the timer instead of updating it, which is how
                // each pause path stops the countdown.
                if (!P3.this.isPaused && !P3.this.isCanceled) {
                    // Integer division shows whole seconds, so 39999 ms reads 39.
                    P3.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10, which is 400, gives a percentage: 40000 ms gives
                    // 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (P3.this.duration * 10));
                    P3.this.progressBar.setProgress(progress);
                    P3.this.timeRemaining = millisUntilFinished;
                    return;
                }
                cancel();
            }

            @Override
            public void onFinish() {
                // Both the whistle and the spoken cue default to on when their preference was
                // never set.
                if (P3.this.sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P3.this.getApplicationContext());
                }
                if (P3.this.sharedPref.getBoolean("voz", true)) {
                    P3.this.ttsManager.initQueue(P3.this.ejercicioName);
                }
                P3.this.progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                P3.this.startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, unlike the arrow buttons, which only call finish.
                P3.this.finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and then the countdown freezes; it stays frozen after the
                // dialog closes until continue is tapped.
                new DialogCerrarRutina(P3.this);
                P3.this.gifImageView.stopAnimation();
                P3.this.isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P3.this.gifImageView.stopAnimation();
                P3.this.isPaused = true;
                // Standard ACTION_SEND plain-text share offered through a chooser.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P3.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (P3.this.sharedPref.getBoolean("voz", true)) {
                    String text = P3.this.getResources().getString(R.string.sn_weiter);
                    P3.this.ttsManager.initQueue(text);
                }
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                P3.this.gifImageView.startAnimation();
                P3.this.isPaused = false;
                P3.this.isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder: paused at 23400 ms, it resumes showing 23 and
                // progress 58 (23400 / 400 = 58.5, truncated).
                countDownTimer = new CountDownTimer(P3.this.timeRemaining, 100L) {
                    // These callbacks repeat the first timer's, so a resumed countdown behaves the
                    // same way; a change to one must be made to both.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!P3.this.isPaused && !P3.this.isCanceled) {
                            P3.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (P3.this.duration * 10));
                            P3.this.progressBar.setProgress(progress);
                            P3.this.timeRemaining = millisUntilFinished;
                            return;
                        }
                        cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (P3.this.sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P3.this.getApplicationContext());
                        }
                        if (P3.this.sharedPref.getBoolean("voz", true)) {
                            P3.this.ttsManager.initQueue(P3.this.ejercicioName);
                        }
                        P3.this.progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        P3.this.startActivity(intent);
                        P3.this.overridePendingTransition(0, 0);
                        P3.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the countdown stops on its next tick, within 100 ms.
                P3.this.gifImageView.stopAnimation();
                P3.this.isPaused = true;
                if (P3.this.sharedPref.getBoolean("voz", true)) {
                    String text = P3.this.getResources().getString(R.string.sn_pause);
                    P3.this.ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set too, so the running timer cancels itself and onStop does not
                // mark a resume while this activity finishes.
                P3.this.isPaused = true;
                P3.this.isCanceled = true;
                if (P3.this.sharedPref.getBoolean("voz", true)) {
                    // Announces the name loaded from R.string.z15 before switching to M2.
                    P3.this.ttsManager.initQueue(P3.this.ejercicio0Name);
                }
                Intent intent = new Intent(P3.this, M2.class);
                P3.this.startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button but goes to M3 and speaks this screen's exercise name.
                P3.this.isPaused = true;
                P3.this.isCanceled = true;
                if (P3.this.sharedPref.getBoolean("voz", true)) {
                    P3.this.ttsManager.initQueue(P3.this.ejercicioName);
                }
                Intent intent = new Intent(P3.this, M3.class);
                P3.this.startActivity(intent);
                P3.this.overridePendingTransition(0, 0);
                P3.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click so resuming after onStop follows the same path, including
            // its spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged; one already paused by the user
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, so no tick runs while the activity
            // is stopped.
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and freezes the countdown, as
        // the close button does.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so callers create an instance only for that
     * effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the timer's next tick cancels it and
                    // onStop does not schedule a resume.
                    P3.this.isCanceled = true;
                    P3.this.finish();
                    // Opens Clase6Nivel1Entreno23 after finishing this screen, rather than
                    // returning to whatever was below it.
                    P3.this.startActivity(new Intent(P3.this.getApplicationContext(), Clase6Nivel1Entreno23.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused until continue is tapped on the
                    // screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequestBanner);
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resume, pause and destroy are passed on to the banner, as the Mobile Ads SDK expects for an
     * AdView.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }
}
