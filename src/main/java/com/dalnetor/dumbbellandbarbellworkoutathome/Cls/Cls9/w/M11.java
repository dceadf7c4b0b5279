/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and looping
 * GIF, counts down 45 seconds with a progress bar and a seconds label, then optionally whistles,
 * speaks the next exercise and opens P12. Pausing works through the shared isPaused and isCanceled
 * flags: every tick checks them and the running timer cancels itself, while timeRemaining keeps
 * the last tick's value so the continue button can build a new timer from it. onStop and onStart
 * use resumeOnStart to stop the countdown while the screen is hidden and restart it on return.
 * Subscription flags in a private preference file decide whether banner and interstitial ads
 * appear, and the default preference store holds the voice and whistle switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    /**
     * Passed as the test device to both ad request builders in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also sets the progress divisor (duration * 10) so that a
     * full countdown maps to 100.
     */
    private int duration;
    private boolean isPaused; // Indica si el temporizador está en pausa
    private boolean isCanceled; // Indica si la cuenta regresiva ha sido cancelada
    /**
     * Written on every running tick and read by the continue button as the new timer's length; it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining; // Tiempo restante cuando el temporizador se pausó
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once; onStart
     * clears it as soon as it is used.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Default preference store holding the voice ("voz") and whistle ("pito") switches; both count
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the separate private store for subscription flags, keyed by SKU id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any SKU that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }
    /**
     * commit writes synchronously on the calling thread, so the flag is stored by the time this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(skuId, val);
        editor.commit();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this screen: name, description, GIF asset file, a video id passed to
        // the detail screen, and the following exercise's name, which is spoken when leaving
        // forward.
        ejercicioName = getResources().getString(R.string.z16);
        ejercicioDesc = getResources().getString(R.string.Desc_z16);
        ejercicioGif = "z16.gif";
        ejercicioVideo = "Nevs3w-r_bs";
        ejercicioNext = getResources().getString(R.string.z20);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_09);
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened,
            // the exception is ignored and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String titulo, desc, gif, video;
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the next tick cancels the
        // countdown; the user resumes it with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Detailintent = new Intent(M11.this, DetailActCls.class);
                Detailintent.putExtra("titulo", titulo);
                Detailintent.putExtra("desc", desc);
                Detailintent.putExtra("gif", gif);
                Detailintent.putExtra("video", video);
                startActivity(Detailintent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M11.this);

        // 45 seconds; the first countdown below is built from this value in milliseconds.
        duration = Integer.parseInt("45");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before constructing the info dialog object; the local
        // reference is not used afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9NoEquip DialogInfoClases9NoEquip = new DialogInfoClases9NoEquip(M11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks set the same GONE state), otherwise an ad is requested into it.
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

        ImageView continuar = findViewById(R.id.continuar);
        // Continue rebuilds the countdown from timeRemaining, because a paused timer has already
        // cancelled itself. Any existing timer is cancelled first so an older one does not keep
        // driving the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the initial timer: 45000 ms left / 450 = 100, 22500
                            // / 450 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar la cuenta regresiva si está en pausa o cancelada
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when the voice switch is on (default on).
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(description);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer stops itself on its next tick, leaving timeRemaining
        // at that tick's value for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String description = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(description);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Going back to P11 cancels the countdown through both flags, speaks the pause word
        // followed by this exercise's own name, and replaces this screen without a transition
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausa el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionPausa = getResources().getString(R.string.pausa);
                    String descriptionNext = ejercicioName;
                    ttsManager.initQueue(descriptionPausa + descriptionNext);
                }
                Intent btnIntent = new Intent(M11.this, P11.class);
                startActivity(btnIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skipping forward to P12 follows the same steps but announces the next exercise, matching
        // what onCountdownFinish does when time runs out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausa el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionPausa = getResources().getString(R.string.pausa);
                    String descriptionNext = ejercicioNext;
                    ttsManager.initQueue(descriptionPausa + descriptionNext);
                }
                Intent btnIntent = new Intent(M11.this, P12.class);
                startActivity(btnIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; dismissing that dialog without exiting leaves
        // the countdown paused until continue is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el temporizado
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses first, so when the chooser hides this screen, onStop sees isPaused and
        // does not arrange an automatic resume.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el temporizador
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created before the first timer starts and before any listener can run, since every
        // speech path calls into it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, ticking every 100 ms. The label shows whole seconds by integer
        // division, so 44999 ms left shows 44.
        long milliseconds = (long) duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is ms left / (duration * 10): 45000 / 450 = 100 at the start,
                    // falling to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar la cuenta regresiva si está en pausa o cancelada
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Created once with the application context; each close triggers a new load, so an ad can
        // be ready for the next exit through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * onStart also runs right after onCreate, while resumeOnStart is still false, so only a return
     * after onStop replays a continue click.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is actually running is marked for resume; one the user paused or
     * cancelled stays that way after returning.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never leaves directly; it opens the exit
     * confirmation and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausa el temporizado
    }

    /**
     * Runs when the countdown ends: clears the bar, whistles if "pito" is on, speaks the pause
     * word plus the next exercise if "voz" is on, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descriptionPausa = getResources().getString(R.string.pausa);
            String descriptionNext = ejercicioNext;
            ttsManager.initQueue(descriptionPausa + descriptionNext);
        }
        Intent next = new Intent(M11.this, P12.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without the monthly flag; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards resume, pause and destroy to the banner, each guarded against a missing view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only create it.
     * The close icon and the continue button just dismiss it, leaving the screen paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens Cl9Act and shows the interstitial unless the monthly flag is set. It then
            // marks the countdown cancelled, so neither a later tick nor onStop resumes it, and
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Cl9Act.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Cancelar la cuenta regresiva
                    dialog.dismiss();
                    finish();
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
    /**
     * Builds a fresh request on each call; it is called once from onCreate and again whenever an
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
