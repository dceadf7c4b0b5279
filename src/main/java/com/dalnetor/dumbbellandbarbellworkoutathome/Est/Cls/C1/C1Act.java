/*
 * Builds one stretching class screen. It fills seven exercise rows with titles, animated GIFs read
 * from assets and a fixed "25" label, and hides the other eight rows. A single countdown timer
 * drives the screen, and its state is shared through isPaused, isCanceled and timeRemaining. The
 * play button calls start(), which counts down from timeRemaining. When the countdown finishes it
 * may whistle and speak, then opens M1 and finishes this activity and the ones below it in the
 * task. onStop and onStart pause a running timer and restart it later. Tapping a row opens
 * DetailActCls for that exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class C1Act extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags;
     * FragmentEstiramientosClases uses the same name, so both read the same flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; the file is opened through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a missing flag counts as not subscribed
     * and the ad banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call in the same process sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    /**
     * Registered as a test device in setUpBottomBanner's AdRequest.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Looked up in onCreate; the lifecycle methods below forward pause, resume and destroy to it.
     */
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Row N's title id, its GIF asset name and its titu/des pair below all use the same
        // exercise id (e.g. est_10 for row 1), so they must be changed together.
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_01);
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(R.string.est_clases_01);
        TextView textViewDesc = findViewById(R.id.desc);
        textViewDesc.setText(R.string.Desc_est_clases_01);
        TextView textViewText01 = findViewById(R.id.text01);
        textViewText01.setText(R.string.est_10);
        TextView textViewText02 = findViewById(R.id.text02);
        textViewText02.setText(R.string.est_11);
        TextView textViewText03 = findViewById(R.id.text03);
        textViewText03.setText(R.string.est_22);
        TextView textViewText04 = findViewById(R.id.text04);
        textViewText04.setText(R.string.est_19);
        TextView textViewText05 = findViewById(R.id.text05);
        textViewText05.setText(R.string.est_20);
        TextView textViewText06 = findViewById(R.id.text06);
        textViewText06.setText(R.string.est_32);
        TextView textViewText07 = findViewById(R.id.text07);
        textViewText07.setText(R.string.est_26);

        // Each GIF is read fully into a byte array. A missing or unreadable asset throws
        // IOException, which is swallowed, so that row shows no animation while the rest of the
        // screen still loads.
        GifImageView view = findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_10.gif"));
            view.setBytes(bytes);
            view.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view2 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_11.gif"));
            view2.setBytes(bytes);
            view2.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view3 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_22.gif"));
            view3.setBytes(bytes);
            view3.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view4 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_19.gif"));
            view4.setBytes(bytes);
            view4.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view5 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_20.gif"));
            view5.setBytes(bytes);
            view5.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view6 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_32.gif"));
            view6.setBytes(bytes);
            view6.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView view7 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_26.gif"));
            view7.setBytes(bytes);
            view7.startAnimation();
        } catch (IOException ignored) {
        }
        // Display only: the timer length comes from timeRemaining, which starts at 10000 ms, not
        // from these labels.
        TextView textViewSecs01 = findViewById(R.id.secs01);
        textViewSecs01.setText("25");
        TextView textViewSecs02 = findViewById(R.id.secs02);
        textViewSecs02.setText("25");
        TextView textViewSecs03 = findViewById(R.id.secs03);
        textViewSecs03.setText("25");
        TextView textViewSecs04 = findViewById(R.id.secs04);
        textViewSecs04.setText("25");
        TextView textViewSecs05 = findViewById(R.id.secs05);
        textViewSecs05.setText("25");
        TextView textViewSecs06 = findViewById(R.id.secs06);
        textViewSecs06.setText("25");
        TextView textViewSecs07 = findViewById(R.id.secs07);
        textViewSecs07.setText("25");

        // The layout has fifteen row slots; only the first seven get listeners, and the rest are
        // hidden further down.
        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Resolved once here and captured by the final-variable listeners below.
        final String titu01 = getString(R.string.est_10);
        final String des01 = getString(R.string.Desc_est_10);
        final String titu02 = getString(R.string.est_11);
        final String des02 = getString(R.string.Desc_est_11);
        final String titu03 = getString(R.string.est_22);
        final String des03 = getString(R.string.Desc_est_22);
        final String titu04 = getString(R.string.est_19);
        final String des04 = getString(R.string.Desc_est_19);
        final String titu05 = getString(R.string.est_20);
        final String des05 = getString(R.string.Desc_est_20);
        final String titu06 = getString(R.string.est_32);
        final String des06 = getString(R.string.Desc_est_32);
        final String titu07 = getString(R.string.est_26);
        final String des07 = getString(R.string.Desc_est_26);

        // Each row sets both flags before leaving. A running timer then cancels itself on its next
        // tick, and onStop schedules no resume, because it needs both flags false. timeRemaining
        // keeps its last ticked value, so play continues from there. The video extra is passed
        // through as an opaque string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","est_10.gif");
                intent.putExtra("video", "qov1p-z9yMs");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","est_11.gif");
                intent.putExtra("video", "ervY4lkMtCk");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","est_22.gif");
                intent.putExtra("video", "eDT5JzUUG2M");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","est_19.gif");
                intent.putExtra("video", "8iXx4yTqSSU");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","est_20.gif");
                intent.putExtra("video", "l_7_rmnNufQ");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","est_32.gif");
                intent.putExtra("video", "jNmo8GlcSVI");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C1Act.this, DetailActCls.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","est_26.gif");
                intent.putExtra("video", "imkco9_ui6o");
                startActivity(intent);
            }
        });
        // Hides the unused slots eight to fifteen.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Only the monthly flag decides: when true the banner is hidden, and the nested checks
        // just hide it again. Otherwise setUpBottomBanner requests an ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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

        // onTick sets progress to millisUntilFinished / 100, e.g. 10000 ms gives 100 and 2500 ms
        // gives 25; the 180-degree rotation draws the fill from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Initialised here, before any handler can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as onBackPressed: a running timer stops on its next tick, then
                // RutEst opens.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutEst.class));
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set. The timer stops on its next tick with timeRemaining kept,
                // and onStop will not auto-resume while isPaused is true.
                isPaused = true;
                Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });
        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so no reference
                // is kept.
                new C1Act.DialogMenu(C1Act.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the timer flags untouched. If the timer is running, onStop cancels it and
                // marks it for resume, and onStart restarts it on return.
                Intent mIntent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(mIntent);
            }
        });

        // These are the default preferences, not MyPrfDB; the "voz" and "pito" toggles default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(C1Act.this);

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause does not cancel the timer directly. Its next onTick, within about 100
                // ms, sees isPaused and cancels, leaving timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    private SharedPreferences sharedPref;
    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, share and the rows; cleared only by start().
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the rows; cleared only by start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left; 10000 means a 10-second countdown. Each tick overwrites it, so the next
     * start() resumes from the last tick.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Clears both flags and cancels any earlier timer, so two timers never update the views at
     * once. It then counts from timeRemaining with a 100 ms tick. Example: pausing at about 6300
     * ms makes the next start() run a 6300 ms timer.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long totaltime = timeRemaining;
        long interval = 100;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totaltime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 6300 ms shows "6" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved only on ticks that update the views, so a resume continues from the
                    // value last displayed.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels inside the tick instead of updating the views. This is how a pause,
                    // a row tap, close or back actually stops the countdown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues follow the default-preference toggles; the spoken text is the first
                // exercise's title string.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.est_10);
                    ttsManager.initQueue(voice);
                }
                progressBar.setProgress(0);
                // Starts M1 with no transition animation. finishAffinity then finishes this
                // activity and those below it with the same affinity in the task, so back from M1
                // does not return here.
                Intent intent = new Intent(C1Act.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start cue is queued after the timer has been created and started.
        if (sharedPref.getBoolean("voz", true)) {
            String voice = getResources().getString(R.string.start2);
            ttsManager.initQueue(voice);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it marks the timer canceled, finishes and opens RutEst instead.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutEst.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset first, so the resume happens once. Clicking the play view runs the
        // same start() path as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when a timer exists and neither flag is set. It cancels at once rather than
        // waiting for a tick. Example: leaving at about 4200 ms restarts a 4200 ms timer in
        // onStart.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Inner class, so it calls the activity's preference helpers and startActivity directly.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            // Untitled, cancelable dialog with a transparent window background, so only the
            // layout's own drawing shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The Pro button is hidden only when the monthly flag is true; otherwise it stays
            // visible and opens SubsActivity.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the store link to whichever app handles it.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(mIntent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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
        // Runs even when the banner is hidden for subscribers, since onCreate always assigns the
        // view.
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
