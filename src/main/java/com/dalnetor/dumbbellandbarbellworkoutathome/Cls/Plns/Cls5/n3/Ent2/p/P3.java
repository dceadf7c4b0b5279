/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds on a progress bar and, when time is up, plays a whistle and speaks the
 * exercise name depending on the "pito" and "voz" settings, then opens M3. The isPaused and
 * isCanceled flags are shared by every button, the close dialog and the lifecycle callbacks. A
 * running timer stops itself only on its next tick once either flag is set, and continue replaces
 * it with a new timer built from timeRemaining. onStop and onStart use resumeOnStart to pause and
 * resume the countdown while the screen is hidden, and a bottom banner ad is loaded unless the
 * monthly subscription flag in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Named preference file holding the subscription flags; it is separate from the default
     * preferences read in onCreate for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so an unknown key reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    /**
     * Set by pause, close, info, share, details and back; the timer's onTick sees it and cancels
     * itself, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the dialog's exit button; like isPaused it
     * also stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, which continue restarts from; it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused stays
     * paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, also used as the base of the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // Pausing here means the next tick cancels the countdown, so continue is needed to
            // restart it after the info class is constructed.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(P3.this);
            }
        });

        // ejercicio0Name is spoken when moving back to M2, ejercicioName when moving on to M3 or
        // when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name read below and also passed to DetailActCls as the gif extra.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into a byte array for GifImageView; if opening or reading
            // fails, no bytes are set and the animation is not started.
            InputStream inputStream1 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.info);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this screen stops, onStop does not set
                // resumeOnStart, so on return the user must press continue.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: when true the banner is hidden and the nested
        // biyearly and yearly checks set the same visibility again; when false the ad is loaded
        // whatever the other two flags hold.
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

        // Default preferences hold the sound settings, "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, giving duration2 = 40000 ms below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init is given this activity before any initQueue call from the listeners and timer
        // callbacks.
        ttsManager.init(this);

        long duration2 = 1000L * duration;

        // Ticks every 100 ms; the text shows seconds left truncated, so 39999 ms displays 39.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stopping happens here rather than in the handlers, so up to one more 100 ms
                    // interval may pass after a flag is set, and timeRemaining keeps the value of
                    // the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String vozSonido = ejercicioName;
                    ttsManager.initQueue(vozSonido);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between exercises.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the same task, so
                // M3 starts without them, unlike the arrow buttons, which call finish and close
                // only this screen.
                finishAffinity();
            }
        }.start();

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's exit button sets isCanceled; dismissing the dialog leaves isPaused
                // set, so the countdown stays stopped until continue.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sharing pauses first, so the chooser covering this screen does not lead to an
                // automatic resume in onStart.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String vozSonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozSonido);
                }
                // Voice is spoken whenever "voz" is on, including when onStart triggers this
                // handler through performClick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reiniciar la bandera
                // If continue is pressed before any tick has stored a value, remainingTime is 0.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Canceling first means repeated presses leave one timer running rather than
                    // several updating the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration although this timer
                            // started from remainingTime: resuming at 25000 ms gives 25000 / 400 =
                            // 62, the same position the bar had when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String vozSonido = ejercicioName;
                            ttsManager.initQueue(vozSonido);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String vozSonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozSonido);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String vozSonido = ejercicio0Name;
                    ttsManager.initQueue(vozSonido);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, leaving the rest of the stack in place.
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String vozSonido = ejercicioName;
                    ttsManager.initQueue(vozSonido);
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
        // This restarts the animation and resumes a countdown that onStop paused. If the user
        // paused it, the countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so it speaks the resume prompt when voice
            // is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isPaused is set before cancel, so any tick still delivered also takes the cancel branch.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and offers the choice through the close dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor and writes the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Setting isCanceled makes any tick still delivered cancel the timer before
                    // this screen closes and C5N3E2 starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Only dismisses; the countdown restarts through the screen's own continue
                    // button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * The request marks DEVICE_ID as a test device; both listener callbacks are empty, so load and
     * close events change nothing.
     */
    private void setUpBottomBanner() {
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

        // Forwards the activity lifecycle to the AdView so it pauses and resumes its ad work with
        // the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs even when the banner was hidden and no ad was requested.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
