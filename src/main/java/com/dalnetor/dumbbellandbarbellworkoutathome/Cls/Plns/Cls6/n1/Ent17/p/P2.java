/*
 * Runs one timed exercise step of a workout as a portrait screen. It shows the exercise title and
 * an animated GIF from assets, counts down forty seconds with a number and a progress bar, and
 * then opens M2. Every countdown tick reads the shared flags isPaused and isCanceled, and setting
 * either one makes the next tick cancel the timer. Pressing continuar starts a new timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and later resume a running
 * countdown. The bottom banner is loaded, and the interstitial shown on exit, only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.DialogInfoClases6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Speaks the voice cues: exercise names, pause and resume phrases.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * The pause, close, share and info actions set isPaused, so that the running timer cancels
     * itself on its next tick. Only continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit button. Like isPaused, it makes any
     * later tick cancel its timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. continuar uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * The name spoken when the left button goes back to M1.
     */
    String ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Both timers also use it to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * A private preference file that holds the subscription booleans. It is separate from the
     * default preferences, which hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so no record counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences prefs = getPreferenceObject();
        return prefs.getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept. Setting isPaused first means the countdown stops
                // while it is open, and only continuar starts it again.
                DialogInfoClases6Nivel1Entreno17 dialogInfoClases = new DialogInfoClases6Nivel1Entreno17(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);

        // Title, description, GIF asset name and video id for this step. They feed the header, the
        // GIF view and the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final ImageView ejer11 = findViewById(R.id.ejer11);
        final ImageView ejer12 = findViewById(R.id.ejer12);
        final ImageView ejer13 = findViewById(R.id.ejer13);
        final ImageView ejer14 = findViewById(R.id.ejer14);
        final ImageView ejer15 = findViewById(R.id.ejer15);

        // All five ejer indicator icons are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // IOUtils reads the whole asset into memory, because GifImageView takes the GIF as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the GIF view simply stays empty
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red color resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_06);

            // Final copies, so that the anonymous listener below can capture the values set above.
            final String titulo2 = ejercicioName;
            final String desc2 = ejercicioDesc;
            final String gif2 = ejercicioGif;
            final String video2 = ejercicioVideo;

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(P2.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo2);
                    intent.putExtra("desc", desc2);
                    intent.putExtra("gif", gif2);
                    intent.putExtra("video", video2);
                    startActivity(intent);
                }
            });

            //Banner Ad
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides. When it is true the banner is hidden whatever the
            // biyearly and yearly flags hold, and otherwise the banner ad is requested.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches. Each defaults
        // to true when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "40";
        // The length is parsed from a string literal, giving 40 seconds.
        duration = Integer.parseInt(duracion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped 180 degrees, so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast happens before the multiplication, so it runs in long arithmetic: 40 becomes
        // 40000 ms.
        long duracionEnMs = (long) duration * 1000;

        // Ticks every 100 ms, so a pause is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(duracionEnMs, 100) {

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left is shown as 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100. With 40 s,
                    // 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Stopping happens here instead of in the pause handler, so this branch is
                    // what actually halts the countdown.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                //temporizador sin show ads

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the same
                // affinity, so going back from M2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back key, the close button only shows the confirmation dialog and
                // pauses. Whether to leave is decided in the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store page, offered through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase before the timer starts again.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is only updated by ticks that ran while not paused, so it is still
                // 0 until the first such tick. Resuming cancels the earlier timer first.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic with a shorter
                // length. A change to one must be mirrored in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // The bar is still scaled by the full duration. Resuming at 25000 ms
                            // shows 62 (25000/400 truncated).
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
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
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF. The timer is cancelled by its own next
        // tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        final ImageView right = findViewById(R.id.right);

        // Setting both flags stops the current timer on its next tick before M1 opens. finish()
        // closes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to M2. No whistle is played.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded regardless of subscription. Only showing it is gated, in the
        // exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each one closes, so that one is ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // This also runs right after onCreate, so the GIF starts on the first start as well.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays continuar, which restarts the countdown from timeRemaining and speaks the
            // resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resume. A screen the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because ticks may not run while the screen is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back leaves nothing at once. It shows the same exit confirmation as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, so callers just create
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the cross and the continue button only dismiss the dialog. The countdown stays
            // paused until continuar is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's affinity stack, then opens the routine's overview screen
                    // Clase6Nivel1Entreno17.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps every later tick of the old timer cancelling itself.
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Each call builds a new request that includes the test device id, then loads it into the
        // shared interstitial.
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only from onCreate, when the monthly flag is false. The listener callbacks do
        // nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's own, so the ad pauses, resumes and is
        // released with the screen.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
}
