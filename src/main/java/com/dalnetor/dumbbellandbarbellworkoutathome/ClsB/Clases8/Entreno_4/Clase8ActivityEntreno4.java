/*
 * Runs the start screen of a timed workout. It shows four exercises with looping GIFs and a
 * 10-second countdown, then opens MainActivity1 when the countdown reaches zero. The countdown
 * state lives in isPaused, isCanceled and timeRemaining. Tapping continue calls start(), which
 * rebuilds the timer from timeRemaining; any listener that sets a flag stops the timer on its next
 * tick. onStop and onStart use resumeOnStart to halt a running countdown when the screen leaves
 * view and restart it on return. Subscription flags in a private preference file decide whether
 * the bottom banner loads an ad and whether the menu dialog shows the Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase8ActivityEntreno4 extends AppCompatActivity {

    /**
     * textView shows the whole seconds left; textView2 holds the start prompt until the first
     * running tick clears it.
     */
    private TextView textView, textView2;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * If either flag is true, the next tick cancels the timer; start() clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10 s and is overwritten on each running
     * tick, so a later start() resumes from the last value instead of from 10 s.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) toggles; both are read
     * with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) that holds boolean subscription flags keyed
     * by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SubscribeItemID, false);
    }
    public void saveSubscribeItemValueToPref(String SubscribeItemID, boolean value) {
        // commit writes synchronously, so a read right after this sees the new value.
        getPreferenceEditObject().putBoolean(SubscribeItemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia5);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_7);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m7_4);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_9);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_5);

        // Each GIF asset is read whole into a byte array and handed to the view. If the asset
        // can't be opened or read, the IOException is swallowed and that view shows no animation;
        // the other three still load.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] sgif01 = IOUtils.toByteArray(getAssets().open("man_m7_1.gif"));
            gif01.setBytes(sgif01);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] sgif02 = IOUtils.toByteArray(getAssets().open("man_m7_4.gif"));
            gif02.setBytes(sgif02);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] sgif03 = IOUtils.toByteArray(getAssets().open("barra_m7_9.gif"));
            gif03.setBytes(sgif03);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] sgif04 = IOUtils.toByteArray(getAssets().open("barra_m7_5.gif"));
            gif04.setBytes(sgif04);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        // Fixed label text for each exercise; it does not feed the countdown, which runs from
        // timeRemaining.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);

        // Resolved once here so the click listeners below can capture them as final values.
        final String titu01 = getString(R.string.man_m7_1);
        final String des01 = getString(R.string.Desc_man_m7_1);

        final String titu02 = getString(R.string.man_m7_4);
        final String des02 = getString(R.string.Desc_man_m7_4);

        final String titu03 = getString(R.string.barra_m7_9);
        final String des03 = getString(R.string.Desc_barra_m7_9);

        final String titu04 = getString(R.string.barra_m7_5);
        final String des04 = getString(R.string.Desc_barra_m7_5);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown at its next tick. Because isCanceled is
                // true, onStop will not arm resumeOnStart, so after returning from the detail
                // screen the countdown stays stopped until continue is tapped.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m7_1.gif");
                // These extras give DetailActCls the title, description, GIF asset name and video
                // id. The other three listeners differ only in these values.
                intent.putExtra("video", "yqgVG9zGJmY");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m7_4.gif");
                intent.putExtra("video", "X-YRKOOHBUw");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "barra_m7_9.gif");
                intent.putExtra("video", "CpQdOYwppbw");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m7_5.gif");
                intent.putExtra("video", "uzgmDpCYrDU");
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only set GONE
        // again. A biyearly or yearly flag on its own therefore falls to the else branch, which
        // loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))  {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so its fill is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // A single TTS engine, set up once here and shared by start(), the pause button and
        // onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView finalizar = findViewById(R.id.buttonClose);
        finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops any pending tick and keeps onStop from arming a resume
                // before the activity finishes and ClaseB_8Activity opens.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_8Activity.class));
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting only isPaused is enough both to stop the timer at its next tick and to
                // keep onStop from arming resumeOnStart while the share chooser is open.
                isPaused = true;
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(Intent, "Share with"));
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the reference
                // is not needed afterwards.
                DialogMenu dialogmenu = new DialogMenu(Clase8ActivityEntreno4.this);
            }
        });

        ImageView editarperfil = findViewById(R.id.buttonEditar);
        editarperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serves both to start the countdown the first time and to resume it after a
                // pause; onStart also triggers it through performClick.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause announcement is spoken only when "voz" is on. The flag then stops the
                // timer at its next tick, and timeRemaining keeps the last tick's value.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and cancels any previous timer, so repeated taps never leave two timers
     * ticking. It then counts down from timeRemaining with 100 ms ticks; for example, paused at
     * 4300 ms, it restarts from 4300 ms.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7350 ms shows "7".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");

                    // Progress is measured in tenths of a second: 7350 ms gives 73, and a full
                    // 10000 ms gives 100.
                    int i = (int) (millisUntilFinished/100);
                    progressBar.setProgress(i);
                    // Saved on each running tick so the next start() resumes from here.
                    timeRemaining=millisUntilFinished;
                } else {
                    // Pause and cancel take effect only here, so the timer may run up to one more
                    // 100 ms interval after a flag is set.
                    cancel();
                }
            }
            // Plays the whistle if "pito" is on and speaks the first exercise name if "voz" is on.
            // It then empties the bar and opens MainActivity1 without a transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.man_m7_1);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase8ActivityEntreno4.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity1 does not return to this screen.
                finishAffinity();
            }
        }.start();
        // Spoken on every start, including resumes, right after the timer begins.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so the resume runs only once per stop/start cycle.
        // performClick goes through the same listener as a real tap, so the path is identical.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets interrupted. Setting isPaused makes any
        // in-flight tick cancel, and timeRemaining keeps its value for the resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the close button.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_8Activity.class));
    }

    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device; both listener callbacks do nothing.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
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
        // Forwards the activity lifecycle to the ad view so it pauses, resumes and is destroyed
        // along with the screen.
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
     * An inner class, so it uses the outer activity's preference helpers and startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The Pro button is hidden only when the monthly flag is true; the biyearly and yearly
            // branches change nothing.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
                buttonPro.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))  {
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store developer page in whichever app handles ACTION_VIEW for that
                    // URL.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(browserIntent);
                }
            });

            // Shown as soon as all listeners are attached.
            dialog.show();
        }
    }
}
